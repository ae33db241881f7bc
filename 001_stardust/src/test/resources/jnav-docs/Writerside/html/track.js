var tracked = true;
