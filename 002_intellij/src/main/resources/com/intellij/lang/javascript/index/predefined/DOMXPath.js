// DOM XPath.
function XPathEvaluator() {}
XPathEvaluator.prototype.evaluate = function (expression, contextNode, resolver, type, result) {};
function XPathResult() {}
