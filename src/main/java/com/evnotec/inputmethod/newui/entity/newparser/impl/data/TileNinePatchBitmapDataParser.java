/*
 * Parses tiled nine-patch bitmap data: every key the nine-patch parser accepts is handled there,
 * and SCALE_MODE is added and read as an int.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.bitmap.TileNinePatchBitmapData;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

public class TileNinePatchBitmapDataParser extends NinePatchBitmapDataParser {

	public TileNinePatchBitmapDataParser(IParserSet iParserSet) {
		super(iParserSet);
	}

	protected void newParserData() {
		// Creating the tiled subclass here is what lets parserProperty cast mBitmapData safely.
		this.mBitmapData = new TileNinePatchBitmapData();
	}

	protected boolean parserProperty(String key, String value) {
		// The base parser is asked first, so it claims any key it knows before SCALE_MODE is
		// checked; unknown keys return false.
		if (super.parserProperty(key, value))
			return true;
		if (key.equalsIgnoreCase("SCALE_MODE")) {
			int scaleMode = SkinUtils.getInt(value);
			((TileNinePatchBitmapData) this.mBitmapData)
					.setScaleMode(scaleMode);
			return true;
		}
		return false;
	}
}
