/*
 * Holds a name and the Intent it stands for, both fixed at construction.
 */
package prireto.samsung.galaxy.y;

import android.content.Intent;

public class NameIntentPair {
	private String name;
	private Intent intent;

	public NameIntentPair(String name, Intent intent) {
		this.name = name;
		this.intent = intent;
	}

	public String getName() {
		return name;
	}

	public Intent getIntent() {
		return intent;
	}
}
