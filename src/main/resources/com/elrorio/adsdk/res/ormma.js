/*
 * window.ormma: what the ad script sees of its view. The view fires the events through
 * javascript: URLs; expand, close and the view properties go to the view's bridge, window.AdBridge.
 */
(function () {
	var listeners = {};
	var state = 'loading';
	var size = { width: 0, height: 0 };

	function fire(event, args) {
		var list = (listeners[event] || []).slice();
		for (var i = 0; i < list.length; i++) {
			list[i].apply(null, args);
		}
	}

	window.ormma = {
		addEventListener: function (event, listener) {
			(listeners[event] = listeners[event] || []).push(listener);
		},
		removeEventListener: function (event, listener) {
			var list = listeners[event] || [];
			var i = list.indexOf(listener);
			if (i >= 0) {
				list.splice(i, 1);
			}
		},
		getState: function () {
			return state;
		},
		getSize: function () {
			return size;
		},
		expand: function (url) {
			window.AdBridge.expand(url || '');
		},
		close: function () {
			window.AdBridge.close();
		},
		getViewProperties: function () {
			return JSON.parse(window.AdBridge.getViewProperties());
		},
		setViewProperties: function (properties) {
			window.AdBridge.executeCommand(JSON.stringify(properties));
		},
		fireReadyEvent: function () {
			fire('ready', []);
		},
		fireStateChangeEvent: function (newState) {
			state = newState;
			fire('stateChange', [newState]);
		},
		fireSizeChangeEvent: function (width, height) {
			size = { width: Number(width), height: Number(height) };
			fire('sizeChange', [size.width, size.height]);
		},
		fireKeyboardChangeEvent: function (visible) {
			fire('keyboardChange', [visible === 'true']);
		}
	};
})();
