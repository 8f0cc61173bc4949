package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): a change of the map's
 * centre or zoom level.
 */
public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}

	/** the status after this change, from the one before */
	MapStatus applyTo(MapStatus before) {
		return new MapStatus(status.target != null ? status.target : before.target,
				status.zoom > 0 ? status.zoom : before.zoom);
	}
}
