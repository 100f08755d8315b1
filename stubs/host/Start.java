/*
 * The host stand-in behind the start command (stubs/start, see README): starts the mall server
 * stand-in and the app in Robolectric, opens the launcher screen or the one named by -Dscreen
 * (with the extras of -Dextras, "key=value;key=value"), runs the main looper until the network
 * answers have arrived, prints the texts on the screen in front (and of a dialog it shows) and,
 * where native graphics load, writes a PNG of the screen under target/.
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import mallserver.MallServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {
	@Test
	public void run() throws Exception {
		MallServer.start();
		String screen = System.getProperty("screen", "");
		Intent intent = screen.isEmpty()
				? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.valvalio.mobile.b2bclient")
				: new Intent().setClassName("com.valvalio.mobile.b2bclient", "com.valvalio.mobile.b2bclient." + screen);
		for (String extra : System.getProperty("extras", "").split(";")) {
			String[] kv = extra.split("=", 2);
			if (kv.length == 2) {
				if (kv[1].equals("true") || kv[1].equals("false")) {
					intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
				} else {
					intent.putExtra(kv[0], kv[1]);
				}
			}
		}
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		settle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (activity.isFinishing() && next != null) {
			System.out.println("== " + activity.getClass().getSimpleName() + " went on to " + next.getComponent().getClassName());
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			settle();
		}
		System.out.println("== " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		print(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
			// A phone's window gives the decor view a 24dp status-bar inset; Robolectric gives none.
			int width = root.getWidth();
			int height = root.getHeight();
			int top = Math.round(24 * root.getResources().getDisplayMetrics().density);
			root.dispatchApplyWindowInsets(new WindowInsets.Builder()
					.setSystemWindowInsets(Insets.of(0, top, 0, 0)).build());
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target", activity.getClass().getSimpleName() + ".png");
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== screen written to " + png.getPath());
		}
	}

	/** Runs the main looper until the app's network answers and images have had time to arrive. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println(shown.toString().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
