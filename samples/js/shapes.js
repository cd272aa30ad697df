function Shape() {}
Shape.prototype.area = function () { return 0; };

function Square(side) { this.side = side; }
Square.prototype = new Shape();
Square.prototype.area = function () { return this.side * this.side; };

function Circle(r) { this.r = r; }
Circle.prototype = Object.create(Shape.prototype);
