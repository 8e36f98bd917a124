/*
 * window.mraid over window.ormma (ormma.js comes first): the same events and state under the
 * MRAID names.
 */
(function () {
	var ormma = window.ormma;

	window.mraid = {
		getVersion: function () {
			return '1.0';
		},
		addEventListener: ormma.addEventListener,
		removeEventListener: ormma.removeEventListener,
		getState: ormma.getState,
		expand: ormma.expand,
		close: ormma.close,
		getExpandProperties: ormma.getViewProperties,
		setExpandProperties: ormma.setViewProperties
	};
})();
