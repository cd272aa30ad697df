// What HTML 5 adds.
function HTMLCanvasElement() {}
HTMLCanvasElement.prototype.getContext = function (contextId) {};
var localStorage = {};
var sessionStorage = {};
