// What EcmaScript 5 adds.
Object.create = function (prototype, properties) {};
Object.defineProperty = function (object, name, descriptor) {};
Object.freeze = function (object) {};
Array.isArray = function (value) {};
String.prototype.trim = function () {};
var JSON = {};
JSON.parse = function (text, reviver) {};
JSON.stringify = function (value, replacer, space) {};
