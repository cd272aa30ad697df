// DOM Traversal and Range.
function Range() {}
Range.prototype.selectNode = function (node) {};
function TreeWalker() {}
TreeWalker.prototype.nextNode = function () {};
