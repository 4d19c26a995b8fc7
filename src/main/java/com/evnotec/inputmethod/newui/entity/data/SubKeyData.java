/*
 * Extends a cell key with what a sub-key produces when chosen: a key code, a text sequence, an
 * input array, a cursor offset, a target and a target mode, plus the set of operations it allows.
 * Case changes rewrite the shown text, sequence and inputs together so they stay in the same case,
 * and merge fills gaps from a template key.
 */
package com.evnotec.inputmethod.newui.entity.data;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;

import java.util.Locale;

public class SubKeyData extends CellKeyData {
	private int target;
	private InputMode targetMode;
	private int code;
	private int cursorOffset;
	private String[] input;
	private String sequence;

	private int[] supportOperations;

	/**
	 * Uses the default locale, so results depend on the device language. The input array is
	 * changed in place, so the array passed to setInput sees the new case; every element must be
	 * non-null.
	 */
	public void changeCaseState(boolean isUpperCase) {
		Locale locale = Locale.getDefault();

		if (this.mShowText != null) {
			if (isUpperCase) {
				this.mShowText = this.mShowText.toUpperCase(locale);
			} else {
				this.mShowText = this.mShowText.toLowerCase(locale);
			}
		}

		if (this.sequence != null) {
			if (isUpperCase) {
				this.sequence = this.sequence.toUpperCase(locale);
			} else {
				this.sequence = this.sequence.toLowerCase(locale);
			}
		}

		if (this.input != null) {
			for (int i = 0; i < this.input.length; i++) {
				if (isUpperCase) {
					this.input[i] = this.input[i].toUpperCase(locale);
				} else {
					this.input[i] = this.input[i].toLowerCase(locale);
				}
			}
		}
	}

	public int getCode() {
		return this.code;
	}

	public int getCursorOffset() {
		return this.cursorOffset;
	}

	public String[] getInput() {
		return this.input;
	}

	/**
	 * Falls back to the shown text when no sequence is set, so a key without an explicit sequence
	 * returns its label.
	 */
	public String getSequence() {
		if (this.sequence != null) {
			return this.sequence;
		}

		return this.mShowText;
	}

	public int getTarget() {
		return this.target;
	}

	public InputMode getTargetMode() {
		return this.targetMode;
	}

	/**
	 * Linear search; with no operation list nothing is supported. setDefaultOperation makes
	 * operation 1 the only supported one.
	 */
	public boolean isSupportOperation(int operation) {
		if (this.supportOperations == null) {
			return false;
		}

		for (int i = 0; i < this.supportOperations.length; i++) {
			if (this.supportOperations[i] == operation) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	public void loadImage(boolean preview) {
		super.loadImage(preview);
	}

	/**
	 * After the parent merge, copies code, sequence, input, shown text and target from data only
	 * where this key leaves them unset. Cursor offset, target mode and operations are not merged.
	 */
	public void merge(SubKeyData data) {
		super.merge(data);

		if (data.code != 0 && this.code == 0) {
			this.code = data.code;
		}

		if (data.sequence != null && this.sequence == null) {
			this.sequence = data.sequence;
		}

		if (data.input != null && this.input == null) {
			this.input = data.input;
		}

		if (data.mShowText != null && this.mShowText == null) {
			this.mShowText = data.mShowText;
		}

		if (data.target != 0 && this.target == 0) {
			this.target = data.target;
		}
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setCursorOffset(int offset) {
		this.cursorOffset = offset;
	}

	public void setDefaultOperation() {
		this.supportOperations = new int[] { 1 };
	}

	public void setInput(String[] input) {
		this.input = input;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public void setSupportOperation(int[] operations) {
		this.supportOperations = operations;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public void setTargetMode(InputMode state) {
		this.targetMode = state;
	}
	
	@Override
	public SubKeyData clone() {
		SubKeyData skd = (SubKeyData) super.clone();
		
		if (skd == null) {
			return null;
		}
		
		return skd;
	}
}
