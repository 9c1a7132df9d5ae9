/*
 * A plain View with only the single-Context constructor, so it can be created in code but not
 * inflated from XML.
 */
package com.example.fuvision.imageco;

import android.content.Context;
import android.view.View;

/**
 * The view that IAnimationFactory and IShowcaseListener name.
 */
public class MaterialShowcaseView extends View {

	public MaterialShowcaseView(Context context) {
		super(context);
	}
}
