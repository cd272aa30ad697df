// Runs the linter loaded before this script on the text in _source with the options in _options,
// and gives its problems as one string, a problem a line: "line^column^message" (1-based).
// _options holds "name:value" pairs separated by commas; the value of predef lists names
// separated by '^'.
(function (source, optionsText) {
    var options = {}, linter = typeof JSHINT !== 'undefined' ? JSHINT : JSLINT, result = [], i, pair, name, value, error;
    var pairs = optionsText ? String(optionsText).split(',') : [];
    for (i = 0; i < pairs.length; i += 1) {
        pair = pairs[i];
        name = pair.substring(0, pair.indexOf(':'));
        value = pair.substring(pair.indexOf(':') + 1);
        if (name === 'predef') {
            options.predef = value.split('^');
        } else if (value === 'true' || value === 'false') {
            options[name] = value === 'true';
        } else if (/^[0-9]+$/.test(value)) {
            options[name] = parseInt(value, 10);
        } else {
            options[name] = value;
        }
    }
    linter(String(source), options);
    for (i = 0; i < linter.errors.length; i += 1) {
        error = linter.errors[i];
        if (error) {
            result.push(error.line + '^' + error.character + '^' + String(error.reason).replace(/[\n\^]/g, ' '));
        }
    }
    return result.join('\n');
}(_source, _options));
