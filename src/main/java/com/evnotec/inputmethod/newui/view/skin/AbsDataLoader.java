/*
 * Tracks which kinds of keyboard and skin data have been loaded, separately for portrait and
 * landscape, as bit flags in five int fields. Each flag is set after its data loads and can be
 * cleared to force a reload. In every field, bit 0x01 marks portrait and bit 0x02 marks landscape,
 * so the two orientations are set, tested and reset on their own. The query and set methods are
 * synchronized on the loader instance.
 */
package com.evnotec.inputmethod.newui.view.skin;

/**
 * 用于加载键盘与皮肤相关数据的抽象类.
 */
public abstract class AbsDataLoader {
	private int simpleLoadFlags;

	private int deepLoadFlags;

	private int switchMenuLoadFlags;
	
	private int editMenuLoadFlags;

	private int balloonDataLoadFlags;

	public synchronized boolean isAllDeepLoaded() {
		// True only when both bits are set, as with flags 0x03; 0x01 or 0x02 alone gives false.
		return isDeepLoaded(true) && isDeepLoaded(false);
	}

	public synchronized boolean isBalloonDataLoaded(boolean isLand) {
		if (isLand) {
			return (balloonDataLoadFlags & 0x02) != 0;
		}
		return (balloonDataLoadFlags & 0x01) != 0;
	}

	public synchronized boolean isDeepLoaded(boolean isLand) {
		if (isLand) {
			return (deepLoadFlags & 0x02) != 0;
		}
		return (deepLoadFlags & 0x01) != 0;
	}

	public synchronized boolean isEditMenuLoaded(boolean isLand) {
		if (isLand) {
			return (editMenuLoadFlags & 0x02) != 0;
		}
		return (editMenuLoadFlags & 0x01) != 0;
	}

	public synchronized boolean isSimpleLoaded(boolean isLand) {
		if (isLand) {
			return (simpleLoadFlags & 0x02) != 0;
		}
		return (simpleLoadFlags & 0x01) != 0;
	}

	public synchronized boolean isSiwtchMenuLoaded(boolean isLand) {
		if (isLand) {
			return (switchMenuLoadFlags & 0x02) != 0;
		}
		return (switchMenuLoadFlags & 0x01) != 0;
	}

	protected void resetLoaded() {
		simpleLoadFlags = 0;
		deepLoadFlags = 0;
		switchMenuLoadFlags = 0;
		editMenuLoadFlags = 0;
		balloonDataLoadFlags = 0;
	}

	protected void resetSimpleLoaded() {
		simpleLoadFlags = 0;
	}

	public synchronized void setBalloonDataLoaded(boolean isLand) {
		if (isLand) {
			balloonDataLoadFlags |= 0x02;
		} else {
			balloonDataLoadFlags |= 0x01;
		}
	}

	protected synchronized void setDeepLoaded(boolean isLand) {

		if (isLand) {
			deepLoadFlags |= 0x02;
		} else {
			deepLoadFlags |= 0x01;
		}
	}

	public synchronized void setEditMenuLoaded(boolean isLand) {
		if (isLand) {
			editMenuLoadFlags |= 0x02;
		} else {
			editMenuLoadFlags |= 0x01;
		}
	}

	protected synchronized void setSimpleLoaded(boolean isLand) {
		if (isLand) {
			simpleLoadFlags |= 0x02;
		} else {
			simpleLoadFlags |= 0x01;
		}
	}

	public synchronized void setSiwtchMenuLoaded(boolean isLand) {
		if (isLand) {
			switchMenuLoadFlags |= 0x02;
		} else {
			switchMenuLoadFlags |= 0x01;
		}
	}

	/**
	 * Clears one orientation and keeps the other. With flags 0x03, resetLoaded(true) masks with
	 * 0x01 and leaves portrait loaded, while resetLoaded(false) masks with 0x02 and leaves
	 * landscape loaded.
	 */
	protected void resetLoaded(boolean isLand) {
		if (isLand) {
			simpleLoadFlags &= 0x01;
			deepLoadFlags &= 0x01;
			switchMenuLoadFlags &= 0x01;
			editMenuLoadFlags &= 0x01;
			balloonDataLoadFlags &= 0x01;
		} else {
			simpleLoadFlags &= 0x02;
			deepLoadFlags &= 0x02;
			switchMenuLoadFlags &= 0x02;
			editMenuLoadFlags &= 0x02;
			balloonDataLoadFlags &= 0x02;
		}
	}

	public abstract void clearCache();

}
