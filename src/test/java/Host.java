import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.sound.sampled.AudioSystem;

/**
 * The tests' stand-in for the applet host: it hands ark1 its parameters and code base (target/,
 * where the build puts the sounds beside the jar), loads each audio clip the game asks for and
 * counts what is played, and drives the game as the host's paint calls and the game's own timer
 * thread do.
 */
class Host implements AppletStub, AppletContext {

   final Map<String,String> params=new HashMap<>();
   final List<String> clips=new ArrayList<>();
   final List<String> played=new ArrayList<>();
   final BufferedImage window=new BufferedImage(660,768,BufferedImage.TYPE_INT_RGB);
   final Graphics g=window.getGraphics();
   final ark1 game=new ark1();

   Host(int sound,int size) {
      params.put("sound",""+sound);
      params.put("size",""+size);
      game.setStub(this);
   }

   /** Starts the applet, lets the first paint load the data, then shows the intro once. */
   static Host loaded(int sound,int size) {
      Host h=new Host(sound,size);
      h.game.init();
      h.game.paint(h.g);
      h.game.paint(h.g);
      return h;
   }

   /** Runs n game ticks of 20 ms, one repaint each, as the timer thread does in jerky mode. */
   void ticks(int n) {
      for (int i=0;i<n;i++) {
         game.thetimer++;
         game.anim_count=1;
         game.anim_count3=1;
         game.timerdif=20;
         game.moveall();
      }
   }

   /** Starts a game from the intro with a click, as the player does, and builds level 1. */
   static Host playing(int sound,int size) {
      Host h=loaded(sound,size);
      h.ticks(201);
      h.mouse(MouseEvent.MOUSE_PRESSED,0,0);
      h.ticks(1);
      h.mouse(MouseEvent.MOUSE_RELEASED,0,0);
      h.ticks(3);
      return h;
   }

   static Host playing() {
      return playing(0,0);
   }

   /** Sends the applet a mouse event at (x, y) in the window, as the host does. */
   void mouse(int id,int x,int y) {
      MouseEvent e=new MouseEvent(game,id,0,0,x,y,1,false,MouseEvent.BUTTON1);
      if ((id==MouseEvent.MOUSE_MOVED)||(id==MouseEvent.MOUSE_DRAGGED)) { game.processMouseMotionEvent(e); } else { game.processMouseEvent(e); }
   }

   void key(char c) {
      game.processKeyEvent(new KeyEvent(game,KeyEvent.KEY_PRESSED,0,0,KeyEvent.VK_UNDEFINED,c));
   }

   public boolean isActive() { return true; }
   public URL getDocumentBase() { return getCodeBase(); }
   public URL getCodeBase() {
      try { return new File("target").toURI().toURL(); } catch (Exception e) { throw new RuntimeException(e); }
   }
   public String getParameter(String name) { return params.get(name); }
   public AppletContext getAppletContext() { return this; }
   public void appletResize(int width,int height) { }

   public AudioClip getAudioClip(URL url) {
      final String name=new File(url.getPath()).getName();
      try {
         AudioSystem.getAudioInputStream(url).close();
      } catch (Exception e) { throw new AssertionError("sound "+url+" does not load",e); }
      clips.add(name);
      return new AudioClip() {
         public void play() { played.add(name); }
         public void loop() { played.add("loop "+name); }
         public void stop() { }
      };
   }
   public Image getImage(URL url) { return null; }
   public Applet getApplet(String name) { return null; }
   public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
   public void showDocument(URL url) { }
   public void showDocument(URL url,String target) { }
   public void showStatus(String status) { }
   public void setStream(String key,InputStream stream) { }
   public InputStream getStream(String key) { return null; }
   public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
