/**
 * Three plain lines kept as a code snippet file of jbuild-docs.
 */
line one
line two
line three
