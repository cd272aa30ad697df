// Requests from scripts.
function XMLHttpRequest() {}
XMLHttpRequest.prototype.open = function (method, url, async) {};
XMLHttpRequest.prototype.send = function (body) {};
XMLHttpRequest.prototype.responseText = "";
XMLHttpRequest.prototype.readyState = 0;
