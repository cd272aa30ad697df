// The browser's window and document.
function HTMLDocument() {}
HTMLDocument.prototype.title = "";
HTMLDocument.prototype.body = null;
HTMLDocument.prototype.write = function (text) {};
HTMLDocument.prototype.writeln = function (text) {};
HTMLDocument.prototype.getElementById = function (id) {};
function Window() {}
Window.prototype.alert = function (message) {};
Window.prototype.setTimeout = function (code, delay) {};
var window = new Window();
var document = new HTMLDocument();
var navigator = {};
function alert(message) {}
function setTimeout(code, delay) {}
