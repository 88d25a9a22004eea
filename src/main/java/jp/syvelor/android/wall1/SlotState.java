/*
 * Keeps one slot group: 24 slot values and 64 history entries, both -1 when empty, plus per-page
 * enabled flags. The constructor and reset restore the same defaults and recompute the flags from
 * Settings.lpages and Settings.deckview.
 */
package jp.syvelor.android.wall1;

public final class SlotState {
	public int[]     slots       = new int[24];
	public boolean[] slotEnabled = new boolean[24];
	public int[]     history     = new int[64];
	public int backgroundMode;
	public String label;
	public int index;

	public SlotState() {
		for (int i = 0; i < 24; i++) slots[i] = -1;
		for (int i = 0; i < 64; i++) history[i] = -1;
		backgroundMode = 0;
		label = "none";
		index = 0;
		applyMode();
	}

	private void applyMode() {
		int pages = Settings.lpages;
		// Fewer than one page is treated as one; only the first pages flags are cleared, so any
		// flags past them keep their old value.
		if (pages <= 0) pages = 1;
		int mid  = pages / 2;
		int last = pages - 1;
		for (int i = 0; i < pages; i++) slotEnabled[i] = false;
		switch (Settings.deckview) {
			case 1: slotEnabled[mid] = true; break;
			case 2: slotEnabled[0] = true; break;
			case 3: slotEnabled[last] = true; break;
			// Example with 5 pages: mid is 2, so mode 4 enables page 1 and mode 5 enables page 3;
			// with 1 page both clamp to page 0.
			case 4:
				int idx = mid - 1;
				if (idx < 0) idx = 0;
				slotEnabled[idx] = true;
				break;
			case 5:
				int idx2 = mid + 1;
				if (idx2 >= pages) idx2 = last;
				slotEnabled[idx2] = true;
				break;
			default:
				for (int i = 0; i < pages; i++) slotEnabled[i] = true;
				break;
		}
	}

	public final void reset() {
		for (int i = 0; i < 24; i++) slots[i] = -1;
		for (int i = 0; i < 64; i++) history[i] = -1;
		backgroundMode = 0;
		label = "none";
		index = 0;
		applyMode();
	}
}
