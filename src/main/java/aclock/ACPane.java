/*
 * Draws an analog clock into an off-screen image that the panel copies to the screen on each
 * paint. A timer ticks every half second, and a resize throws the image away. Both clear the drawn
 * flag and ask for a repaint. On paint, the face, tick marks and hands are drawn again from the
 * current time only when that flag is clear. The image is sized to the panel minus its insets, and
 * it is made again on the first paint after a resize.
 */
package aclock;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.time.LocalTime;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

class ACPane extends JPanel {

BufferedImage bgimg = null;
/**
 * Share of the shorter image side taken as the face diameter; for a 600 by 560 image this gives a
 * face 504 pixels across.
 */
double diam = 0.9;
double radius = diam/2.0;
/**
 * Cleared by every tick and resize and set by drawClock, so paints in between reuse the image
 * without redrawing it.
 */
boolean drawn;

public ACPane() {
  super();
  ComponentListener L = new ComponentAdapter() {

    public void componentResized(ComponentEvent event) {
      Aclock.sayn("###Clock resized");
      ((ACPane) event.getSource()).resized();
    }
    public void componentMoved(ComponentEvent event) {
    }
    public void componentShown(ComponentEvent event) {
      ((JPanel) event.getSource()).repaint();
    }
    public void componentHidden(ComponentEvent event) {
    }
  };
  addComponentListener(L);
  
  TimerTask task = new TimerTask(){
    public void run(){ tick(); }
  };
  // The timer's thread is not a daemon, so it runs until the process exits; the first tick comes
  // at once and later ones every 500 ms.
  Timer T = new Timer("ticker");
  T.scheduleAtFixedRate(task, 0, 500);
}

public void tick(){
  Aclock.sayn("tick ");
  drawn = false;
  repaint();
}

public void resized(){
  bgimg = null;
  drawn = false;
  repaint();
} 

public BufferedImage getImg(){
  // Made lazily so it takes the size the panel has at paint time; a width or height of zero or
  // less would make the BufferedImage constructor throw.
  if( bgimg == null ){
    Insets ins = getInsets();
    int W = getWidth() - (ins.left + ins.right);
    int H = getHeight() - (ins.top + ins.bottom );
    bgimg = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB );
  }
  return bgimg;
}

public void drawClock(){
  // Set before the time is read, so a tick that comes while drawing still marks the image stale.
  drawn = true;
  BufferedImage img = getImg();
  int w = img.getWidth();
  int h = img.getHeight();
  double cx = w/2;  // the clocks center
  double cy = h/2;
  Graphics2D g = (Graphics2D) img.getGraphics();
  g.setColor( getBackground() );
  g.fillRect(0,0,w,h);
  g.setStroke(new BasicStroke(5));
  int d = (int) (diam*Math.min(w, h) );
  int x = (w-d)/2;
  int y = (h-d)/2;
  g.setColor(Color.BLACK);
  g.fillOval(x, y, d, d);
  g.setColor(Color.YELLOW);
  g.drawOval(x, y, d, d);
  doTicks(g, cx, cy, d/2);
  drawHands(g, cx, cy, d/2);
}

public void doTicks(Graphics2D g, double cx, double cy, double rad){
  Ellipse2D e = new Ellipse2D.Double();
  // Marks sit a little inside the rim, minus 7 pixels so the largest dot, which reaches 7 pixels
  // from its center, stays off the yellow outline.
  double r = rad * 0.955 - 7;
  double phi = 0.0;
  Color bg = Color.BLUE;
  Color fg = Color.CYAN;
  g.setStroke(new BasicStroke(3));
  for( int n = 0; n < 60; n++ ){
    double t = Math.PI*n/30; // 6 degrees per tick
    // With sin for x and cos for y, n = 0 lands straight below the center and n = 15 to its right.
    double x = r * Math.sin(t+phi) + cx;
    double y = r * Math.cos(t+phi) + cy;
    // Dots at 0, 15, 30 and 45 get half-size 7, other multiples of 5 get 5, the rest 3;
    // setFrameFromCenter takes m as the half-width, so a quarter mark is 14 pixels across.
    double m = n % 15 == 0 ? 7.0 : n % 5 == 0 ? 5.0 : 3.0;
    e.setFrameFromCenter( x, y, x+m, y+m );
    g.setColor( bg );
    g.fill( e );
    g.setColor( fg );
    g.draw( e );
  }
}

public void drawHands(Graphics2D g, double cx, double cy, double r){
  double rs = r * 0.93 - 7;
  double rm = r * 0.75;
  double rh = r * 0.65;
  double pi = Math.PI;
  double phi = pi;  // put hand stalks at bottom
  LocalTime T = LocalTime.now();
  int h = T.getHour() % 12;
  int m = T.getMinute();
  int s = T.getSecond();

  g.setStroke(new BasicStroke(9));
  // The minus sign makes the hands turn clockwise on screen; at 2:30, h + m/60 = 2.5 gives t = pi
  // - 5pi/12 = 7pi/12, halfway between the 2 o'clock angle 2pi/3 and the 3 o'clock angle pi/2.
  double t = -(h + m/60.0)*pi/6 + phi;
  double sx = Math.sin(t)*rh + cx;
  double sy = Math.cos(t)*rh + cy;
  // The stalk starts 15 percent of the hand's length on the far side of the center.
  double sx1 = Math.sin(t+pi)*rh*0.15 + cx;
  double sy1 = Math.cos(t+pi)*rh*0.15 + cy;
  g.setColor( Color.GREEN);
  g.drawLine((int)sx1,(int)sy1,(int)sx,(int)sy);

  g.setStroke(new BasicStroke(6));
  // The minute hand uses whole minutes only, so it steps once a minute rather than sweeping.
  t = -m*pi/30 + phi;
  sx = Math.sin(t)*rm + cx;
  sy = Math.cos(t)*rm + cy;
  sx1 = Math.sin(t+pi)*rm*0.15 + cx;
  sy1 = Math.cos(t+pi)*rm*0.15 + cy;
  g.setColor(Color.BLUE);
  g.drawLine((int)sx1,(int)sy1,(int)sx,(int)sy);

  t = -s*pi/30 + phi;
  sx = Math.sin(t)*rs + cx;
  sy = Math.cos(t)*rs + cy;
  sx1 = Math.sin(t+pi)*rs*0.15 + cx;
  sy1 = Math.cos(t+pi)*rs*0.15 + cy;
  g.setStroke(new BasicStroke(2));
  g.setColor(Color.RED);
  g.drawLine((int)sx1,(int)sy1,(int)sx,(int)sy);

  g.setColor(Color.GREEN);
  g.fillOval((int)cx-3, (int)cy-3, 6, 6);
}

public void paint(Graphics g){
  Image img = getImg();
  // Redraws only when a tick or resize has marked the image stale.
  if ( ! drawn ) drawClock();
  g.drawImage(img, 0, 0, this);
}
}
