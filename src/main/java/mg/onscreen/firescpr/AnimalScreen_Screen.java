/*
 * Holds the display's width and height in pixels as statics, set by Inicialize from the context's
 * display metrics; both read 0 until it has run.
 */
package mg.onscreen.firescpr;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, read by the overlay service to size the animal.
 */
public class AnimalScreen_Screen
{
	public static int Width;
	public static int Height;

	public static void Inicialize(Context ctx)
	{
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		Width = metrics.widthPixels;
		Height = metrics.heightPixels;
	}
}
