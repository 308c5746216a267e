package com.alrerio.mcompany4;

import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's TabHost, but choosing a tab by tag picks the first tab of that tag, as on a phone
 * (MainTabActivity adds a second "Channel" tab).
 */
@Implements(TabHost.class)
public class ShadowPhoneTabHost extends ShadowTabHost {
	/**
	 * Tags in the order added, with duplicates kept, so indexOf finds the first tab of a tag.
	 */
	private final List<String> tags = new ArrayList<String>();

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		tags.add(spec.getTag());
	}

	@Implementation
	@Override
	protected void setCurrentTabByTag(String tag) {
		int index = tags.indexOf(tag);
		// An unknown tag leaves the current tab as it is.
		if (index >= 0) {
			setCurrentTab(index);
		}
	}

	/**
	 * A tab's content intent as it stood when the tab was added: a phone starts the first tab's
	 * activity then, before MainTabActivity changes that intent again.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowPhoneTabSpec extends ShadowTabSpec {
		@Implementation
		@Override
		protected TabHost.TabSpec setContent(Intent intent) {
			// Copied, so later changes to the caller's intent don't reach the stored tab.
			return super.setContent(new Intent(intent));
		}
	}
}
