/** Greets the visitors of the page. */
var greeting = "Hello";
var visitors = [];

function greet(name, times) {
  var text = greeting + ", " + name;;
  for (var i = 0; i < times; i++) {
    visitors.push(name);
  }
  return text;
}

function describe(options) {
  var lines = [];
  for (var key in options) {
    lines.push(key + ": " + options[key]);
  }
  return lines.join("\n");
}

var shape = {
  area: function () { return 0; },
  name: "shape"
};

var square = {
  side: 2,
  area: function () { return this.side * this.side; }
};

document.title = greet("world", 2) + describe({color: "red"});

function remember(name) {
  var names = [];
  names.push(name);
  return name;
}
