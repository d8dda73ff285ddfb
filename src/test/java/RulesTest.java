import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the jobs rest on, related cases grouped. */
public class RulesTest {

   @Test
   public void aBallWithNoBrickHitFor750TicksIsTurnedOnce() {
      Host h=Host.playing();
      ark1 a=h.game;
      a.bbstickx[0]=-1000;a.bbstatus[0]=0;a.bbaccel[0]=1f;
      a.bbx[0]=100;a.bby[0]=150;a.bbspeedx[0]=0.08f;a.bbspeedy[0]=-0.1f;
      a.timerantiblock=a.thetimer-750;
      double before=Math.atan2(a.bbspeedy[0],a.bbspeedx[0]);
      h.ticks(1);
      assertEquals(before+0.349,Math.atan2(a.bbspeedy[0],a.bbspeedx[0]),0.001);
      h.ticks(1);
      assertEquals(before+0.349,Math.atan2(a.bbspeedy[0],a.bbspeedx[0]),0.001);
   }

   @Test
   public void anUncaughtType21CapsuleAlwaysAppliesAMalus() {
      Host h=Host.playing();
      ark1 a=h.game;
      for (int i=0;i<40;i++) {
         a.raqsize=43;a.revflag=false;a.weirdballflag=false;a.switchballflag=false;
         // far right, away from the paddle parked at the left wall
         a.bonus[0]=21;a.bonus[1]=200;a.bonus[2]=247;
         h.ticks(1);
         assertEquals(0,a.bonus[0]);
         assertTrue("malus "+i,(a.raqsize==28)||a.revflag||a.weirdballflag||a.switchballflag);
      }
   }
}
