package aclock;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;

/**
 * The clock's jobs, through main as a user starts it. Needs a display: run under xvfb-run. The
 * frame is never closed here, as closing ends the JVM.
 */
public class AclockTest {
static ByteArrayOutputStream out = new ByteArrayOutputStream();
static Aclock f;
static Dimension opened;

@BeforeClass public static void start() throws Exception {
  System.setOut(new PrintStream(out, true, "UTF-8"));
  Aclock.main(new String[0]);
  f = (Aclock) Frame.getFrames()[0];
  opened = f.getSize();
  for (int i = 0; i < 100 && count("You turn me on") == 0; i++) Thread.sleep(100);
}

static int count(String s){ return out.toString(StandardCharsets.UTF_8).split(s, -1).length - 1; }

static BufferedImage shot() throws Exception {
  BufferedImage img = new BufferedImage(f.acpane.getWidth(), f.acpane.getHeight(), BufferedImage.TYPE_INT_RGB);
  EventQueue.invokeAndWait(() -> f.acpane.paint(img.getGraphics()));
  return img;
}

static Color at(BufferedImage img, double x, double y){ return new Color(img.getRGB((int) Math.round(x), (int) Math.round(y))); }

/** The panel colour round a black disc 0.9 of the smaller side, its yellow rim, the dots and the centre. */
static void dial(BufferedImage img){
  int w = img.getWidth(), h = img.getHeight(), d = (int) (0.9*Math.min(w, h)), x = (w-d)/2;
  double cx = w/2, cy = h/2, r = d/2*0.955 - 7;
  assertEquals(f.acpane.getBackground(), at(img, x-4, cy));
  assertEquals(Color.YELLOW, at(img, x, cy));
  assertEquals(Color.BLACK, at(img, x+6, cy));
  assertEquals(Color.GREEN, at(img, cx, cy));
  for (int n = 0; n < 60; n++) {
    double t = Math.PI*n/30, px = r*Math.sin(t) + cx, py = r*Math.cos(t) + cy;
    int area = 0;  // lit pixels within 9 px of the dot's centre
    for (int i = -9; i <= 9; i++)
      for (int j = -9; j <= 9; j++) if (i*i + j*j <= 81 && !at(img, px + i, py + j).equals(Color.BLACK)) area++;
    // largest at the quarters, larger every five; the second hand's tip may add a few
    assertEquals("dot " + n, n % 15 == 0 ? 204 : n % 5 == 0 ? 119 : 58, area, 15);
  }
}

@Test public void startOpensTheClockWindow(){
  assertEquals("Analog Clock ~\u2665~", f.getTitle());
  assertEquals(new Dimension(600, 600), opened);
  assertTrue(f.acpane.isShowing());
  assertTrue(Arrays.asList(out.toString(StandardCharsets.UTF_8).split("\n"))
    .containsAll(Arrays.asList("main", "Greetings", "opened title=Analog Clock ~\u2665~ name=frame0")));
}

@Test public void showsTheTimeAndTicks() throws Exception {
  int n = count("tick \n");
  BufferedImage a = shot();
  Thread.sleep(1600);
  BufferedImage b = shot();
  assertTrue(count("tick \n") >= n + 2);
  dial(b);
  assertFalse("the second hand stands still", Arrays.equals(a.getRGB(0, 0, a.getWidth(), a.getHeight(), null, 0, a.getWidth()),
    b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth())));
}

@Test public void handsPointAtTheTimeTheyWereDrawnFor(){
  Graphics2D g;
  LocalTime t;
  do {  // drawn again if the second turned over meanwhile
    t = LocalTime.now().withNano(0);
    g = mock(Graphics2D.class);
    f.acpane.drawHands(g, 0, 0, 1e6);
  } while (!t.equals(LocalTime.now().withNano(0)));
  // degrees clockwise from 12: 30 an hour and 0.5 a minute, 6 a minute, 6 a second
  double[] want = {t.getHour() % 12 * 30 + t.getMinute() / 2.0, t.getMinute() * 6, t.getSecond() * 6};
  Color[] c = {Color.GREEN, Color.BLUE, Color.RED};
  InOrder o = inOrder(g);
  for (int i = 0; i < 3; i++) {
    ArgumentCaptor<Integer> x = ArgumentCaptor.forClass(Integer.class), y = ArgumentCaptor.forClass(Integer.class);
    o.verify(g).setColor(c[i]);
    o.verify(g).drawLine(anyInt(), anyInt(), x.capture(), y.capture());
    assertEquals(c[i].toString(), want[i], (Math.toDegrees(Math.atan2(x.getValue(), -y.getValue())) + 360) % 360, 0.01);
  }
}

@Test public void resizeRedrawsTheClockToFit() throws Exception {
  int n = count("###Clock resized\n");
  shot();  // the image is up to date, so only the resize can mark it stale
  EventQueue.invokeAndWait(() -> { f.setSize(500, 450); f.validate(); });
  BufferedImage img = shot();
  assertEquals(n + 1, count("###Clock resized\n"));
  dial(img);
}

@Test public void windowStatesAreLogged() throws Exception {
  int[] ids = {WindowEvent.WINDOW_ICONIFIED, WindowEvent.WINDOW_DEICONIFIED, WindowEvent.WINDOW_DEACTIVATED, WindowEvent.WINDOW_ACTIVATED};
  String[] says = {"Minimized", "I'm Back", "sleepy time", "You turn me on"};
  // the other JVM's window in closeEndsTheProgram may have taken the focus: make this frame active,
  // as deactivation reaches only the active window
  Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(f, WindowEvent.WINDOW_ACTIVATED));
  for (int i = 0; i < 4; i++) {
    int n = count(says[i]);
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(f, ids[i]));
    EventQueue.invokeAndWait(() -> {});
    assertEquals(says[i], n + 1, count(says[i]));
  }
}

/** Run by closeEndsTheProgram in a JVM of its own: starts the clock, then closes its window. */
public static void main(String[] a){
  Aclock.main(a);
  Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(Frame.getFrames()[0], WindowEvent.WINDOW_CLOSING));
}

@Test public void closeEndsTheProgram() throws Exception {
  File log = File.createTempFile("aclock", ".out");
  log.deleteOnExit();
  Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
    "-cp", System.getProperty("java.class.path"), "aclock.AclockTest").redirectErrorStream(true).redirectOutput(log).start();
  boolean ended = p.waitFor(60, TimeUnit.SECONDS);
  p.destroyForcibly();
  assertTrue("still running", ended);
  String s = Files.readString(log.toPath());
  assertEquals(s, 0, p.exitValue());
  assertTrue(s, s.contains("Bye-Bye now.\nclosing Analog Clock ~\u2665~\n"));
}
}
