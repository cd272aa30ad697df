/** Greets the visitors of the page. */
var greeting = "Hello";
var visitors = [];

function greet(name, times) {
  var text = greeting + ", " + name, i;;
  for (i = 0; i < times; i++) {
    visitors.push(name);
  }
  return text;
}

function describe(options) {
  var lines = [], key;
  for (key in options) {
    lines.push(key + ": " + options[key]);
  }
  return lines.join("\n");
}

function remember(name) {
  var names = [];
  names.push(name);
  return name;
}

var shape = {
  area: function () { return 0; },
  name: "shape"
};

var square = {
  side: 2,
  area: function () { return this.side * this.side; }
};

document.title = greet("world", 2) + describe({color: "red"}) + remember("you");
if (document.title == shape.name) {
  alert(square.area());
}
