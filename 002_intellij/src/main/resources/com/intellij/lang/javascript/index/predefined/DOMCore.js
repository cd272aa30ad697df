// The DOM Core interfaces.
function Node() {}
Node.prototype.appendChild = function (child) {};
Node.prototype.removeChild = function (child) {};
Node.prototype.childNodes = null;
Node.prototype.parentNode = null;
function Element() {}
Element.prototype.getAttribute = function (name) {};
Element.prototype.setAttribute = function (name, value) {};
Element.prototype.getElementsByTagName = function (name) {};
function Document() {}
Document.prototype.createElement = function (tagName) {};
Document.prototype.createTextNode = function (data) {};
Document.prototype.getElementById = function (id) {};
Document.prototype.getElementsByTagName = function (name) {};
