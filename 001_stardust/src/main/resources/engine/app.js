// Documentation web app: shows the page as written; nothing else to set up.
document.documentElement.classList.add("app-ready");
