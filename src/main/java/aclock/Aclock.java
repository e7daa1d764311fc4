/*
 * Opens a window holding the clock panel, logs window events to standard output and ends the
 * process when the window is closed.
 */
package aclock;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

public class Aclock extends JFrame implements WindowListener{
ACPane acpane = new ACPane();

public static void sayn(String s){ System.out.println(s); }
public static void say(String s){ System.out.print(s); }

public Aclock(){
  super("Analog Clock ~\u2665~"); // Heart unicode
  add(acpane);
  addWindowListener(this);
}

public void windowOpened(WindowEvent event) {
  sayn("Greetings");
  JFrame f = (JFrame) event.getSource();
  sayn("opened title="+f.getTitle()+" name="+f.getName());
}
public void windowClosing(WindowEvent event) {
  sayn("Bye-Bye now.");
  sayn("closing "+((JFrame) event.getSource()).getTitle());
  System.out.flush();
  // System.exit is needed as well, because the panel's timer thread is not a daemon and would keep
  // the process alive after the window is gone.
  super.dispose();
  setVisible(false);
  System.exit(0);
}
public void windowClosed(WindowEvent event) {
  sayn("closed "+ ((JFrame) event.getSource()).getTitle());
  super.dispose();
  System.out.flush();
  setVisible(false);
  System.exit(0);
}
public void windowIconified(WindowEvent event) {
  sayn("Minimized");
}
public void windowDeiconified(WindowEvent event) {
  sayn("I'm Back");
}
public void windowActivated(WindowEvent event) {
  sayn("You turn me on");
}
public void windowDeactivated(WindowEvent event) {
  sayn("sleepy time");
}

public static void main(String[] args) {
  JFrame F = new Aclock();
  // The 600 by 600 size includes the frame borders, so the panel, and with it the clock image, is
  // somewhat smaller.
  F.setSize(600, 600);
  F.setVisible(true);
  sayn("main");
}
}
