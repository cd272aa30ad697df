// DOM Events.
function Event() {}
Event.prototype.preventDefault = function () {};
Event.prototype.stopPropagation = function () {};
Event.prototype.target = null;
function EventTarget() {}
EventTarget.prototype.addEventListener = function (type, listener, useCapture) {};
EventTarget.prototype.removeEventListener = function (type, listener, useCapture) {};
