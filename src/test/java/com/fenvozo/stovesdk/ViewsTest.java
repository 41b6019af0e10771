/*
 * Robolectric tests of the library's views and resource helpers, each run against a bare Activity
 * built fresh before every test. The checks read drawn pixels, the return values of key dispatch,
 * input-field state, messages posted to a handler and looked-up resource ids. Callbacks count into
 * the shared checks field, which starts at zero in every test because JUnit makes a new instance
 * for each one.
 */
package com.fenvozo.stovesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvozo.common.ResourceConv;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.view.ExtenQuickLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveHoriScrollView;
import com.igaworks.adpopcorn.pluslock.rounded.RoundedDrawable;
import com.igaworks.adpopcorn.pluslock.rounded.RoundedImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The public views and helpers: rounded image, quick-menu layout, checked input fields, end-signalling scroll view, resource lookups. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	Activity activity;
	/**
	 * Incremented by the listeners and callbacks that the tests register, so a test can assert how
	 * many times the code under test called back.
	 */
	int checks;

	@Before
	public void start() {
		// setup() runs the activity through create, start and resume, so it has resources and a
		// window that setContentView can use.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The colour at (x, y) of a drawable drawn into size x size pixels. */
	static int pixel(android.graphics.drawable.Drawable d, int size, int x, int y) {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// Bounds cover the whole bitmap, so the drawable fills size x size and getPixel returns
		// its ARGB colour there, comparable with the Color constants.
		d.setBounds(0, 0, size, size);
		d.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void roundedImageViewWrapsImagesInRoundedDrawablesWithCornersBorderAndOval() {
		RoundedImageView view = new RoundedImageView(activity, 20f);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		view.setImageBitmap(red);
		assertTrue(view.getDrawable() instanceof RoundedDrawable);
		// Every type but MATRIX reaches the base view as FIT_XY; the asked type is kept.
		assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
		RoundedDrawable rounded = (RoundedDrawable) view.getDrawable();
		assertEquals(Color.RED, pixel(rounded, 100, 50, 50));
		// With rounding, the corner pixel (0,0) falls outside the rounded shape and stays
		// transparent, while the centre shows the bitmap.
		assertEquals(Color.TRANSPARENT, pixel(rounded, 100, 0, 0));
		rounded.setCornerRadius(0f).setBorderWidth(10f).setBorderColor(ColorStateList.valueOf(Color.BLUE));
		// With radius 0, a 10-pixel border covers x from 0 to 9 on the left edge, so (2,50) is
		// blue and the centre stays red.
		assertEquals(Color.BLUE, pixel(rounded, 100, 2, 50));
		assertEquals(Color.RED, pixel(rounded, 100, 50, 50));
		rounded.setBorderWidth(0f).setOval(true);
		// With the border off and oval on, the shape is the circle of radius 50 around (50,50).
		// (8,8) lies about 59.4 from the centre and is transparent; (50,2) lies 48 away and is
		// red.
		assertEquals(Color.TRANSPARENT, pixel(rounded, 100, 8, 8));
		assertEquals(Color.RED, pixel(rounded, 100, 50, 2));
		// A bitmap drawable is wrapped too, and gets the view's settings.
		view.setImageDrawable(new BitmapDrawable(activity.getResources(), red));
		assertTrue(view.getDrawable() instanceof RoundedDrawable);
		// The transparent corner shows that the new wrapper took the view's rounding.
		assertEquals(Color.TRANSPARENT, pixel(view.getDrawable(), 100, 0, 0));
		assertEquals(Color.RED, pixel(view.getDrawable(), 100, 50, 50));
	}

	@Test
	public void extenQuickLayoutCallsBackOnBackKeyUpWithoutConsumingIt() {
		ExtenQuickLayout layout = new ExtenQuickLayout(activity);
		layout.setDispatchKeyEventListener(new ExtenQuickLayout.DispatchKeyEventListener() {
			@Override
			public void displayQuickMenuEvent() {
				checks++;
			}
		});
		// Only a back key going up calls the listener: a back key going down and a menu key going
		// up leave the count at 0. Every call returns false, so the event is not consumed and goes
		// on to other handlers.
		assertFalse(layout.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(layout.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		assertEquals(0, checks);
		assertFalse(layout.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, checks);
	}

	@Test
	public void stoveEditTextChecksEmailAndPasswordsAndTheirMatch() {
		StoveEditText.StoveEditTextCallback count = new StoveEditText.StoveEditTextCallback() {
			@Override
			public void onChecked() {
				checks++;
			}
		};
		StoveEditText email = new StoveEditText(activity);
		email.setTypeAndCallback(StoveEditText.TYPE_EMAIL, count);
		email.setText("ring@example");
		// An address with no dot after the @ is not accepted.
		assertFalse(email.isChecked());
		email.setText("ring @example.com");
		// The space is removed from the text and the address is then accepted. The single callback
		// counted below is the only one across both setText calls.
		assertTrue(email.isChecked());
		assertEquals("ring@example.com", email.getText().toString());
		assertEquals(1, checks);

		StoveEditText password = new StoveEditText(activity);
		StoveEditText confirm = new StoveEditText(activity);
		password.setCallbackAndPassword(StoveEditText.TYPE_SAFE_PASSWORD, count, confirm);
		confirm.setCallbackAndPassword(StoveEditText.TYPE_PASSWORD_CONFIRM, count, password);
		// Characters outside the allowed set are dropped.
		password.setText("");
		password.append("k");
		password.append("<");
		assertEquals("k", password.getText().toString());
		// Letters alone are rejected; letters with digits are accepted.
		password.setText("onlyletters");
		assertFalse(password.isChecked());
		password.setText("secret123");
		assertTrue(password.isChecked());
		confirm.setText("secret12");
		// The confirmation is accepted only when it equals the password exactly: a shorter value
		// fails, and so does a value differing only in case.
		assertFalse(confirm.isChecked());
		confirm.setText("SECRET123");
		assertFalse(confirm.isChecked());
		confirm.setText("secret123");
		assertTrue(confirm.isChecked());
		// A password that gets too short leaves an empty confirmation unchecked.
		confirm.setText("");
		password.setText("abc");
		assertFalse(confirm.isChecked());
	}

	@Test
	public void stoveHoriScrollViewSignalsWhenScrolledToTheEnd() {
		final List<Integer> signals = new ArrayList<Integer>();
		StoveHoriScrollView scroll = new StoveHoriScrollView(activity);
		scroll.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				signals.add(msg.what);
			}
		});
		LinearLayout row = new LinearLayout(activity);
		row.addView(new View(activity), new LinearLayout.LayoutParams(300, 50));
		scroll.addView(row);
		activity.setContentView(scroll, new android.view.ViewGroup.LayoutParams(100, 50));
		// Measuring at exactly 100 by 50 and laying out gives the 300-wide row a scroll range of
		// 300 - 100 = 200, so x = 200 is the end.
		scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 100, 50);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
		scroll.draw(canvas);
		// Each scroll is followed by a draw and then idle(), which runs any message the view has
		// posted. At x = 100 nothing arrives; at x = 200 exactly one message arrives, with what =
		// 11111.
		scroll.scrollTo(100, 0);
		scroll.draw(canvas);
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(signals.isEmpty());
		scroll.scrollTo(200, 0);
		scroll.draw(canvas);
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, signals.size());
		assertEquals(11111, (int) signals.get(0));
	}

	@Test
	public void resourceConvFindsResourcesByNameAndStyleablesByReflection() {
		// Lookups go by resource name within the activity's package and give 0 for a name that
		// does not exist. The presto_ names are looked up exactly as written.
		int drawable = ResourceConv.getDrawableId(activity, "home_pic_blank");
		assertNotEquals(0, drawable);
		assertEquals(drawable, S.getDrawableId(activity, "home_pic_blank"));
		assertNotEquals(0, ResourceConv.getStringId(activity, "myring_setting_title"));
		assertNotEquals(0, ResourceConv.getColorId(activity, "presto_38541005413f7099e52a35aab39cc8f0"));
		assertNotEquals(0, ResourceConv.getStyleId(activity, "presto_5670fc73e6113715c08067f7256d9605"));
		assertNotEquals(0, ResourceConv.getLayoutId(activity, "notification_bar"));
		assertEquals(0, ResourceConv.getDrawableId(activity, "no_such_picture"));
		assertEquals(0, ResourceConv.getIdId(activity, "no_such_id"));
		assertEquals(0, ResourceConv.getDimenId(activity, "no_such_dimen"));
		// Styleables come from a package's R$styleable class.
		assertArrayEquals(com.android.internal.R.styleable.View, ResourceConv.getStylableIds("View", "com.android.internal"));
		assertEquals(com.android.internal.R.styleable.View_alpha, ResourceConv.getStylableId("View_alpha", "com.android.internal"));
		// getStylableId reads int fields, so asking it for the array field View gives -1. An
		// unknown package gives null from getStylableIds.
		assertEquals(-1, ResourceConv.getStylableId("View", "com.android.internal"));
		assertEquals(null, ResourceConv.getStylableIds("View", "no.such.pkg"));
	}
}
