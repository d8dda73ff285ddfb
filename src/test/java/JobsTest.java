import static org.junit.Assert.*;

import java.awt.Color;
import java.util.HashSet;
import org.junit.Test;

/** One test for each job in the game, driven as the host and the player drive it. */
public class JobsTest {

   @Test
   public void j1LoadsTheDataAndTypesTheIntroPagesInTurn() {
      Host h=new Host(1,0);
      ark1 a=h.game;
      // The host shows the applet, and may paint it, before it calls init().
      a.paint(h.g);
      a.init();
      a.paint(h.g);
      int yellow=0;
      for (int x=25;x<250;x++) { for (int y=10;y<30;y++) { if (h.window.getRGB(x,y)==Color.yellow.getRGB()) { yellow++; } } }
      assertTrue("loading text",yellow>50);
      assertEquals(20,a.statusflag);
      assertEquals(22,new HashSet<>(h.clips).size());
      assertNotEquals("gfx.dat read to its top row",0,a.tex1[0]);
      assertNotEquals("plop.dat read to its top row",0,a.tex2[0]);
      for (int k=0;k<50;k++) {
         for (int r=0;r<25;r++) {
            for (int c=0;c<11;c++) {
               int code=-1;
               if ((r>=4)&&(r<=8)) { code=25*(r-4)+c; }
               if (r==9) { code=((c==0)||(c==10)) ? 0x80 : (c==5) ? 0x86 : 0x81; }
               assertEquals("level "+k+" row "+r+" column "+c,code,a.levels[k][r][c]);
            }
         }
      }

      a.paint(h.g);
      assertTrue(h.played.contains("intro.au"));
      assertEquals("logo",a.tex1[199*320],a.screen[11026]);
      assertNotEquals("tunnel",0xFF000000,a.screen[0]);
      h.ticks(600);
      assertEquals(0,a.intropage);
      assertEquals("THE JAVA BREAKOUT GAME",a.txtintro2);
      h.ticks(1000);
      assertEquals(1,a.intropage);
      assertEquals("ZORBAX       : 0100000",a.txtintro3);
      h.ticks(1000);
      assertEquals(0,a.intropage);
      assertEquals(20,a.statusflag);
   }
}
