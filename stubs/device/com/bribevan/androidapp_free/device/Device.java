package com.bribevan.androidapp_free.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AppCompatActivity;
import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/**
 * Plays the phone under Robolectric: -Ddevice.args="[Activity] step..." (see ./run), prints the
 * screen between "=== device ===" and "=== end ===" and writes a PNG to -Ddevice.png.
 * Named Device (not *Test) so that a plain `mvn test` skips it; run it with -Dtest=Device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
public class Device {
  static final String PKG = "com.bribevan.androidapp_free";

  /** Open activities, the current one last, with the request code each was started for. */
  final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
  final List<Integer> requestCodes = new ArrayList<>();
  final List<String> errors = new ArrayList<>();
  final StringBuilder out = new StringBuilder();

  @Test
  public void play() {
    List<String> words = split(System.getProperty("device.args", ""));
    String first = words.isEmpty() ? "Main" : words.get(0);
    Class<? extends Activity> start = activityClass(first);
    if (start != null && !words.isEmpty()) words.remove(0);
    else start = activityClass("Main");
    if (start == null) errors.add("no activity class " + PKG + "." + first + " (nor Main) in the build");
    else if (push(start, new Intent(RuntimeEnvironment.getApplication(), start), -1)) runSteps(words);
    printState();
    System.out.print(out);
    System.out.flush();
    if (!errors.isEmpty()) Assert.fail(String.join("; ", errors));
  }

  /** Words split on whitespace; double quotes group words ("" is an empty word). */
  static List<String> split(String s) {
    List<String> words = new ArrayList<>();
    StringBuilder w = null;
    boolean quoted = false;
    for (char c : s.toCharArray()) {
      if (c == '"') { quoted = !quoted; if (w == null) w = new StringBuilder(); }
      else if (Character.isWhitespace(c) && !quoted) { if (w != null) words.add(w.toString()); w = null; }
      else { if (w == null) w = new StringBuilder(); w.append(c); }
    }
    if (w != null) words.add(w.toString());
    return words;
  }

  @SuppressWarnings("unchecked")
  static Class<? extends Activity> activityClass(String name) {
    try {
      Class<?> c = Class.forName(name.contains(".") ? name : PKG + "." + name);
      return Activity.class.isAssignableFrom(c) ? (Class<? extends Activity>) c : null;
    } catch (ClassNotFoundException | LinkageError e) { return null; }
  }

  Activity current() { return stack.isEmpty() ? null : stack.get(stack.size() - 1).get(); }

  /** Starts cls with intent on top of the stack; false (and an error) if it crashed. */
  boolean push(Class<? extends Activity> cls, Intent intent, int requestCode) {
    ActivityController<? extends Activity> prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
    try {
      if (prev != null) prev.pause();
      stack.add(Robolectric.buildActivity(cls, intent));
      requestCodes.add(requestCode);
      stack.get(stack.size() - 1).setup();
      if (prev != null) prev.stop();
      settle();
      return true;
    } catch (Throwable t) { crash("starting " + cls.getSimpleName(), t); return false; }
  }

  void runSteps(List<String> w) {
    for (int i = 0; i < w.size(); ) {
      String cmd = w.get(i);
      int n = cmd.equals("back") ? 0 : cmd.matches("type|pick|open") ? 2 : 1;
      if (!cmd.matches("back|type|pick|open|tap|longtap|menu|item|date|dialog")) {
        errors.add("unknown step '" + cmd + "' (steps: type pick tap longtap menu item open date dialog back)");
        return;
      }
      if (i + n >= w.size()) { errors.add("step '" + cmd + "' needs " + n + " argument(s)"); return; }
      List<String> a = w.subList(i + 1, i + 1 + n);
      StringBuilder step = new StringBuilder(cmd);
      for (String x : a) step.append(' ').append(x.isEmpty() || x.matches(".*\\s.*") ? '"' + x + '"' : x);
      i += 1 + n;
      out.append("step: ").append(step).append('\n');
      try {
        String err = step(cmd, a);
        if (err != null) { errors.add(step + ": " + err); out.append("  error: ").append(err).append('\n'); }
        settle();
        follow();
      } catch (Throwable t) { // as on a phone, the app is gone after a crash: no further steps
        crash(step.toString(), t);
        return;
      }
    }
  }

  void crash(String what, Throwable t) {
    Throwable root = t;
    while (root.getCause() != null) root = root.getCause(); // the app's own exception, not Robolectric's wrapper
    errors.add(what + ": app crashed: " + root);
    out.append("  CRASH ").append(what).append(": app crashed: ").append(root).append('\n');
    for (StackTraceElement e : root.getStackTrace())
      if (e.getClassName().startsWith(PKG) && !e.getClassName().startsWith(PKG + ".device"))
        out.append("    at ").append(e).append('\n');
  }

  /** Does one step; returns an error text, or null when it was done. */
  String step(String cmd, List<String> a) throws Exception {
    Activity act = current();
    Dialog dlg = openDialog();
    View content = act.findViewById(android.R.id.content);
    switch (cmd) {
      case "back":
        if (dlg != null) dlg.onBackPressed(); else act.onBackPressed();
        return null;
      case "menu": return menu(act, a.get(0));
      case "date": {
        if (!(dlg instanceof DatePickerDialog)) return "no date picker dialog is open";
        String[] p = a.get(0).split("-");
        if (p.length != 3) return "date must be YYYY-MM-DD";
        ((DatePickerDialog) dlg).updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        return click(dlg.findViewById(android.R.id.button1), "OK button");
      }
      case "dialog": {
        if (dlg == null) return "no dialog is open";
        String b = a.get(0);
        int id = b.equals("positive") ? android.R.id.button1 : b.equals("negative") ? android.R.id.button2
            : b.equals("neutral") ? android.R.id.button3 : 0;
        if (id != 0) return click(dlg.findViewById(id), b + " button");
        AbsListView list = find(dlg.getWindow().getDecorView(), AbsListView.class);
        return list == null ? "the dialog has no list" : clickRow(list, b);
      }
      case "item": {
        AbsListView list = find(dlg != null ? dlg.getWindow().getDecorView() : content, AbsListView.class);
        return list == null ? "no list on this screen" : clickRow(list, a.get(0));
      }
      case "open": {
        ExpandableListView elv = find(content, ExpandableListView.class);
        if (elv == null) return "no expandable list on this screen";
        ExpandableListAdapter ad = elv.getExpandableListAdapter();
        int g = Integer.parseInt(a.get(0)), c = Integer.parseInt(a.get(1));
        if (g >= ad.getGroupCount() || c >= ad.getChildrenCount(g)) return "no group " + g + " child " + c;
        elv.expandGroup(g);
        settle();
        int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
        elv.performItemClick(ad.getChildView(g, c, false, null, elv), flat, ad.getChildId(g, c));
        return null;
      }
      default: break;
    }
    int id = idOf(act, a.get(0));
    View v = id == 0 || dlg == null ? null : dlg.getWindow().getDecorView().findViewById(id);
    if (v == null && id != 0) v = act.findViewById(id);
    if (v == null) return "no view with id '" + a.get(0) + "' on this screen";
    switch (cmd) {
      case "type":
        if (!(v instanceof TextView)) return a.get(0) + " is a " + v.getClass().getSimpleName() + ", not a text field";
        ((TextView) v).setText(a.get(1)); // fires the TextWatchers
        return null;
      case "pick": {
        if (!(v instanceof AbsSpinner)) return a.get(0) + " is not a spinner";
        int n = Integer.parseInt(a.get(1)), count = ((AbsSpinner) v).getCount();
        if (n < 0 || n >= count) return "spinner " + a.get(0) + " has items 0.." + (count - 1);
        ((AbsSpinner) v).setSelection(n); // the listener fires on the next layout (settle)
        return null;
      }
      case "tap": return click(v, a.get(0));
      default: v.performLongClick(); return null;
    }
  }

  static String click(View v, String what) {
    if (v == null || v.getVisibility() != View.VISIBLE) return "no " + what + " shown";
    v.performClick();
    return null;
  }

  static String clickRow(AbsListView list, String pos) {
    int n = Integer.parseInt(pos);
    Adapter ad = list.getAdapter();
    int count = ad == null ? 0 : ad.getCount();
    if (n < 0 || n >= count) return "the list has " + count + " rows, no row " + n;
    View row = list.getChildAt(n - list.getFirstVisiblePosition());
    list.performItemClick(row != null ? row : ad.getView(n, null, list), n, ad.getItemId(n));
    return null;
  }

  String menu(Activity act, String name) {
    int id = idOf(act, name);
    Menu m = id == 0 ? null : menuOf(act);
    if (m == null || m.findItem(id) == null) return "the menu has no item " + name;
    m.performIdentifierAction(id, 0);
    return null;
  }

  /** The options menu the (AppCompat) action bar holds, else one made by onCreateOptionsMenu. */
  static Menu menuOf(Activity act) {
    View decor = act.getWindow().getDecorView();
    androidx.appcompat.widget.ActionMenuView amv = find(decor, androidx.appcompat.widget.ActionMenuView.class);
    if (amv != null && amv.getMenu().size() > 0) return amv.getMenu();
    androidx.appcompat.view.menu.MenuBuilder b = new androidx.appcompat.view.menu.MenuBuilder(act);
    b.setCallback(new androidx.appcompat.view.menu.MenuBuilder.Callback() {
      public boolean onMenuItemSelected(androidx.appcompat.view.menu.MenuBuilder menu, MenuItem item) {
        return act.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
      }
      public void onMenuModeChange(androidx.appcompat.view.menu.MenuBuilder menu) {}
    });
    if (!act.onCreateOptionsMenu(b)) return null;
    act.onPrepareOptionsMenu(b);
    return b;
  }

  static int idOf(Activity act, String name) {
    if (name.matches("\\d+")) return Integer.parseInt(name);
    int id = act.getResources().getIdentifier(name, "id", PKG);
    return id != 0 ? id : act.getResources().getIdentifier(name, "id", "android");
  }

  static <T> T find(View v, Class<T> cls) {
    if (v == null || v.getVisibility() != View.VISIBLE) return null;
    if (cls.isInstance(v)) return cls.cast(v);
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      T t = find(((ViewGroup) v).getChildAt(i), cls);
      if (t != null) return t;
    }
    return null;
  }

  /** The latest shown dialog that is still showing (AlertDialogs, a DialogFragment's dialog...). */
  static Dialog openDialog() {
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
    return null;
  }

  static void settle() {
    shadowOf(Looper.getMainLooper()).idle();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // layout passes, posted frames
  }

  /** Follows an activity that the last step started, and goes back when the current one finished. */
  void follow() {
    Activity act = current();
    ShadowActivity sa = shadowOf(act);
    ShadowActivity.IntentForResult ir = sa.getNextStartedActivityForResult();
    Intent started = sa.getNextStartedActivity();
    if (started == null && ir != null) started = ir.intent;
    if (started == null) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    if (started != null) {
      String cn = started.getComponent() == null ? null : started.getComponent().getClassName();
      Class<? extends Activity> cls = cn == null ? null : activityClass(cn);
      if (cls == null) out.append("  started outside the app: ").append(started).append('\n');
      else {
        out.append("  started ").append(cls.getSimpleName()).append('\n');
        push(cls, started, ir != null && ir.requestCode >= 0 ? ir.requestCode : -1);
        return;
      }
    }
    if (!act.isFinishing()) return;
    ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
    int rc = requestCodes.remove(requestCodes.size() - 1);
    top.pause();
    if (stack.isEmpty()) { out.append("  the app closed (last activity finished)\n"); top.stop().destroy(); return; }
    ActivityController<? extends Activity> prev = stack.get(stack.size() - 1);
    if (rc >= 0) shadowOf(prev.get()).callOnActivityResult(rc, sa.getResultCode(), sa.getResultIntent());
    prev.restart().resume();
    top.stop().destroy();
    out.append("  back to ").append(prev.get().getClass().getSimpleName()).append('\n');
    settle();
  }

  // ---- printing the screen ----

  void printState() {
    Activity act = current();
    StringBuilder o = new StringBuilder("=== device ===\n");
    if (act == null) o.append("no activity\n");
    else {
      o.append("activity: ").append(act.getClass().getSimpleName()).append("\ntitle: ").append(act.getTitle()).append('\n');
      if (act instanceof AppCompatActivity && ((AppCompatActivity) act).getSupportActionBar() != null)
        o.append("action bar: ").append(((AppCompatActivity) act).getSupportActionBar().getTitle()).append('\n');
      try {
        Menu m = menuOf(act);
        for (int i = 0; m != null && i < m.size(); i++) {
          MenuItem it = m.getItem(i);
          if (it.isVisible())
            o.append("menu: ").append(name(act, it.getItemId())).append(" \"").append(it.getTitle()).append('"').append(icon(act, it)).append('\n');
        }
      } catch (Throwable t) { o.append("menu: (could not be made: ").append(t).append(")\n"); }
      o.append("views:\n");
      dump(act.findViewById(android.R.id.content), o);
    }
    Dialog dlg = openDialog();
    if (dlg != null) {
      CharSequence title = ((ShadowDialog) Shadow.extract(dlg)).getTitle();
      o.append("dialog: ").append(dlg.getClass().getName()).append(title == null || title.length() == 0 ? "" : " \"" + title + '"').append('\n');
      dump(dlg.getWindow().getDecorView(), o);
      String[] which = {"positive", "negative", "neutral"};
      int[] ids = {android.R.id.button1, android.R.id.button2, android.R.id.button3};
      for (int i = 0; i < 3; i++) {
        View b = dlg.findViewById(ids[i]);
        if (b instanceof TextView && b.isShown()) o.append("  button ").append(which[i]).append(": ").append(((TextView) b).getText()).append('\n');
      }
    }
    o.append("toasts: ").append(ShadowToast.shownToastCount()).append('\n');
    for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
      o.append("  toast: ").append(toastText(t)).append('\n');
    if (act != null) o.append("screenshot: ").append(screenshot(act, dlg)).append('\n');
    for (String e : errors) o.append("ERROR: ").append(e).append('\n');
    out.append(o).append("=== end ===\n");
  }

  static String toastText(Toast t) {
    try { // ShadowToast keeps the text in a private field
      Field f = ShadowToast.class.getDeclaredField("text");
      f.setAccessible(true);
      if (f.get(Shadow.extract(t)) != null) return f.get(Shadow.extract(t)).toString();
    } catch (ReflectiveOperationException ignored) { }
    return t.getView() != null ? texts(t.getView()) : "?";
  }

  /** The icon's drawable name when it is one of the app's own drawables (src/main/res), else "icon". */
  static String icon(Activity act, MenuItem it) {
    Drawable d = it.getIcon();
    if (d == null) return "";
    File[] dirs = new File("src/main/res").listFiles((dir, n) -> n.startsWith("drawable") || n.startsWith("mipmap"));
    for (File dir : dirs == null ? new File[0] : dirs)
      for (String f : dir.list()) {
        String n = f.replaceFirst("\\..*", "");
        int id = act.getResources().getIdentifier(n, dir.getName().startsWith("mipmap") ? "mipmap" : "drawable", PKG);
        Drawable c = id == 0 ? null : act.getDrawable(id);
        if (c != null && (c.getConstantState() == d.getConstantState() || c instanceof BitmapDrawable
            && d instanceof BitmapDrawable && ((BitmapDrawable) c).getBitmap().sameAs(((BitmapDrawable) d).getBitmap())))
          return " icon=" + n;
      }
    return " icon";
  }

  /** An id's resource name, or the number for ids set in code (result rows use 1..n). */
  static String name(Context ctx, int id) {
    try { return (id >>> 24) == 0 ? String.valueOf(id) : ctx.getResources().getResourceEntryName(id); }
    catch (RuntimeException e) { return String.valueOf(id); }
  }

  /** Prints the shown views depth first: those with an id, and texts without one ("- text"). */
  static void dump(View v, StringBuilder o) {
    if (v == null || v.getVisibility() != View.VISIBLE) return;
    String state = state(v);
    if (v.getId() != View.NO_ID && state != null) o.append("  ").append(name(v.getContext(), v.getId())).append(": ").append(state).append('\n');
    else if (v instanceof TextView && state != null && !state.isEmpty()) o.append("  - ").append(state).append('\n');
    if (v instanceof AdapterView && !(v instanceof AbsSpinner)) { // list rows, from the adapter
      AdapterView<?> av = (AdapterView<?>) v;
      Adapter ad = av.getAdapter();
      for (int i = 0; ad != null && i < ad.getCount(); i++) {
        String pos = String.valueOf(i), row;
        if (v instanceof ExpandableListView) {
          long p = ((ExpandableListView) v).getExpandableListPosition(i);
          pos += " g" + ExpandableListView.getPackedPositionGroup(p);
          if (ExpandableListView.getPackedPositionType(p) == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
            pos += " c" + ExpandableListView.getPackedPositionChild(p);
        }
        try { row = texts(ad.getView(i, null, av)); } catch (Throwable t) { row = "(row failed: " + t + ")"; }
        if (av instanceof AbsListView && ((AbsListView) av).getChoiceMode() != AbsListView.CHOICE_MODE_NONE)
          row = (((AbsListView) av).isItemChecked(i) ? "(o) " : "( ) ") + row;
        o.append("    [").append(pos).append("] ").append(indent(row)).append('\n');
      }
      return;
    }
    if (v instanceof ViewGroup && !(v instanceof DatePicker) && !(v instanceof AbsSpinner))
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), o);
  }

  /** What a view shows, or null for a plain container. */
  static String state(View v) {
    if (v instanceof CompoundButton)
      return (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + indent(((CompoundButton) v).getText().toString());
    if (v instanceof TextView) {
      TextView t = (TextView) v;
      String s = indent(t.getText().toString());
      return s.isEmpty() && t.getHint() != null && v.getId() != View.NO_ID ? "\"\" (hint: " + t.getHint() + ")" : s;
    }
    if (v instanceof AbsSpinner) {
      AbsSpinner sp = (AbsSpinner) v;
      Object sel = sp.getSelectedItem();
      String s = sel instanceof CharSequence ? sel.toString()
          : sp.getSelectedView() != null ? texts(sp.getSelectedView()) : String.valueOf(sel);
      return indent(s) + " (item " + sp.getSelectedItemPosition() + " of " + sp.getCount() + ")";
    }
    if (v instanceof AdapterView) return ((AdapterView<?>) v).getCount() + " rows";
    if (v instanceof DatePicker) return String.format("%04d-%02d-%02d", ((DatePicker) v).getYear(),
        ((DatePicker) v).getMonth() + 1, ((DatePicker) v).getDayOfMonth());
    if (v instanceof ImageView) return "[image]";
    if (v instanceof Space) return null;
    if (v instanceof ViewGroup) return v.hasOnClickListeners() ? "[clickable " + v.getClass().getSimpleName() + "]" : null;
    return "[" + v.getClass().getSimpleName() + "]";
  }

  /** The texts (and check states) inside a view, joined by " | ". */
  static String texts(View v) { List<String> parts = new ArrayList<>(); collect(v, parts); return String.join(" | ", parts); }

  static void collect(View v, List<String> parts) {
    if (v == null || v.getVisibility() != View.VISIBLE) return;
    if (v instanceof CompoundButton && ((CompoundButton) v).getText().length() == 0)
      parts.add(((CompoundButton) v).isChecked() ? "[x]" : "[ ]");
    else if (v instanceof TextView && ((TextView) v).getText().length() > 0) parts.add(state(v));
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), parts);
  }

  static String indent(String s) { return s.replace("\n", "\n      "); }

  /** Draws the activity's window (and an open dialog over it, dimmed) into the PNG; says where. */
  static String screenshot(Activity act, Dialog dlg) {
    String path = System.getProperty("device.png", "");
    if (path.isEmpty()) path = "target/screen.png";
    try {
      View decor = act.getWindow().getDecorView();
      int w = act.getResources().getDisplayMetrics().widthPixels, h = act.getResources().getDisplayMetrics().heightPixels;
      decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
      decor.layout(0, 0, w, h);
      decor.jumpDrawablesToCurrentState(); // check boxes etc. in their end state, not mid-animation
      Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(bmp);
      c.drawColor(Color.WHITE);
      decor.draw(c);
      if (dlg != null) {
        View d = dlg.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(h * 9 / 10, View.MeasureSpec.AT_MOST));
        d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
        d.jumpDrawablesToCurrentState();
        c.drawColor(0x99000000);
        c.translate((w - d.getMeasuredWidth()) / 2f, (h - d.getMeasuredHeight()) / 2f);
        d.draw(c);
      }
      File f = new File(path).getAbsoluteFile();
      f.getParentFile().mkdirs();
      try (OutputStream os = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, os); }
      return path + " (" + w + "x" + h + (dlg != null ? ", dialog drawn over it" : "") + ")";
    } catch (Throwable t) { return "failed: " + t; }
  }
}
