/*
 * A bare View subclass whose only code forwards the inflation-time constructor to View.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CustomView extends View{ 

	public CustomView(Context context, AttributeSet attrs) { 
	super(context, attrs); 
	} 

}
