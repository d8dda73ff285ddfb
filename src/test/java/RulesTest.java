/*
 * Checks single rules of ark1 one at a time. Each test starts level 1 through Host, sets the
 * fields a rule reads, and then either runs a tick or two or calls the rule's method directly
 * before asserting the outcome. Small helpers arrange a bounce, a detonation, a monster or
 * repeated shots on the paddle, so several cases can be compared in one test.
 */
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import org.junit.Test;

/** The rules the jobs rest on, related cases grouped. */
public class RulesTest {

   @Test
   public void aBallWithNoBrickHitFor750TicksIsTurnedOnce() {
      Host h=Host.playing();
      ark1 a=h.game;
      a.bbstickx[0]=-1000;a.bbstatus[0]=0;a.bbaccel[0]=1f;
      // Ball 0 is freed and rising; a timerantiblock 750 ticks old makes the next tick turn it by
      // 0.349 rad, and the tick after must not turn it again.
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
         // Resets the four effects on each of 40 rounds, so whichever one the capsule applies is
         // seen.
         a.raqsize=43;a.revflag=false;a.weirdballflag=false;a.switchballflag=false;
         // far right, away from the paddle parked at the left wall
         a.bonus[0]=21;a.bonus[1]=200;a.bonus[2]=247;
         h.ticks(1);
         assertEquals(0,a.bonus[0]);
         assertTrue("malus "+i,(a.raqsize==28)||a.revflag||a.weirdballflag||a.switchballflag);
      }
   }

   // Level row 10 holds codes 100..110, row 11 holds 0x80 at columns 0 and 10, 0x86 at 5, 0x81 elsewhere.

   @Test
   public void brickCodesTakeTheirHitsAndPowerballBreaksAnything() {
      Host h=Host.playing();
      ark1 a=h.game;
      int score=a.score;
      // Cell 110 is row 10, column 0, holding code 100: one hit breaks it to 0x9C and scores 10 +
      // 110/10 = 21.
      a.colbrique(110);
      assertEquals(0x9C,a.level[110]);
      assertEquals(score+=21,a.score);

      // Cell 122 holds 0x81: the first hit only marks it 0x96 and scores nothing, two animation
      // frames bring it to 0x82, and the second hit breaks it for 30.
      a.colbrique(122);
      assertEquals(0x96,a.level[122]);
      assertEquals(score,a.score);
      a.animsframe();a.animsframe();
      assertEquals(0x82,a.level[122]);
      a.colbrique(122);
      assertEquals(0x9C,a.level[122]);
      assertEquals(score+=30,a.score);

      // 0x80 at cell 121 and 0x86 at cell 126 only flash when hit and score nothing.
      a.colbrique(121);
      a.animsframe();a.animsframe();
      assertEquals("0x80 flashes and stays",0x80,a.level[121]);
      a.colbrique(126);
      a.animsframe();a.animsframe();
      assertEquals("0x86 flashes and stays",0x86,a.level[126]);
      assertEquals(score,a.score);

      // coltype 1 is the powerball, which breaks even 0x80; it is set back to -1 so the test
      // leaves normal collisions.
      a.coltype=1;
      a.colbrique(121);
      a.coltype=-1;
      assertEquals("powerball",0x9C,a.level[121]);
   }

   @Test
   public void aLaserShotOn0x86ComesBackDown() {
      Host h=Host.playing();
      ark1 a=h.game;
      // A shot at x 105, y 99 meets the 0x86 brick at cell 126 within two ticks: the shot is
      // removed and comes back down at the same x, and the brick flashes 0x99.
      a.lasershots[0]=105;a.lasershots[1]=99;
      h.ticks(2);
      assertEquals(0,a.lasershots[0]);
      assertEquals(105,a.returnedshots[0]);
      assertEquals(0x99,a.level[126]);
   }

   @Test
   public void onlyBricksThatCanStillBreakKeepTheLevelOpen() {
      Host h=Host.playing();
      ark1 a=h.game;
      for (int c=0;c<330;c++) { a.level[c]=-1; }
      // Only 0x80, 0x86, a breaking frame 0x9D and an 0x81 brick between hits (0x97) remain, and
      // only the 0x97 keeps the level open.
      a.level[121]=0x80;a.level[126]=0x86;a.level[127]=0x9D;a.level[128]=0x97;
      h.ticks(1);
      assertFalse("a 0x81 brick between its hits",a.endflag);
      a.level[128]=-1;
      h.ticks(1);
      assertTrue(a.endflag);
   }

   @Test
   public void everyTenthLevelIsABossStageThenTheSameLevelWithBricks() {
      Host h=Host.playing();
      ark1 a=h.game;
      // Boss life at niveau 9, 19, 29, 39 and 49.
      int[] lifes={1000,1200,1400,1600,2000};
      for (int b=0;b<5;b++) {
         // statusflag 2 makes the next tick build level niveau: the first build of each tenth
         // level is the boss stage, and the second is the same level with bricks.
         a.niveau=10*b+9;a.statusflag=2;
         h.ticks(1);
         assertTrue(a.bosslevel);
         assertEquals(lifes[b],a.bosslife);
         assertEquals(-1,a.level[66]);
         a.statusflag=2;
         h.ticks(1);
         assertFalse(a.bosslevel);
         assertEquals(0,a.level[66]);
      }
      // niveau 10 comes after a boss stage but is not a tenth level, so it has no boss.
      a.niveau=9;a.statusflag=2;
      h.ticks(1);
      a.niveau=10;a.statusflag=2;
      h.ticks(1);
      assertFalse(a.bosslevel);
   }

   /** Drops the ball onto the paddle (x 80..122) at x and returns its angle after the bounce. */
   static double bounce(Host h,float x,float speedx,float speedy) {
      ark1 a=h.game;
      // Frees ball 0 as a plain ball at y 238.95, so it reaches the paddle top this tick.
      a.bbstickx[0]=-1000;a.bbstatus[0]=0;a.bbaccel[0]=1f;a.bbtype[0]=0;
      a.bbx[0]=x;a.bby[0]=238.95f;a.bbspeedx[0]=speedx;a.bbspeedy[0]=speedy;
      h.ticks(1);
      assertTrue("bounced",a.bbspeedy[0]<0);
      return Math.atan2(a.bbspeedy[0],a.bbspeedx[0]);
   }

   @Test
   public void theOuterAndMiddleSixthsOfThePaddleTurnTheBall() {
      Host h=Host.playing();
      ark1 a=h.game;
      // 202 halves to 101, and 101-21 puts the paddle at 80..122, with sixths about 7 wide.
      h.mouse(MouseEvent.MOUSE_ENTERED,202,400);
      h.mouse(MouseEvent.MOUSE_MOVED,202,400);
      h.ticks(1);
      assertEquals(80,a.raqx);
      double steepLeft=Math.atan2(-0.1,-0.05);
      double steepRight=Math.atan2(-0.1,0.05);
      // At the outer left, x 80, a ball heading left turns π/6 flatter and gains 2% speed, while a
      // ball heading right turns π/3.
      assertEquals("outer left",steepLeft-Math.PI/6,bounce(h,80,-0.05f,0.1f),1e-4);
      assertEquals("faster",Math.hypot(0.05,0.1)*1.02,Math.hypot(a.bbspeedx[0],a.bbspeedy[0]),1e-4);
      // A turn that would come closer than π/8 to horizontal is held at -7π/8.
      assertEquals("never flatter than pi/8",-7*Math.PI/8,bounce(h,80,-0.09f,0.1f),1e-4);
      assertEquals("outer left, heading right",steepRight-Math.PI/3,bounce(h,80,0.05f,0.1f),1e-4);
      // x 87 is the middle left sixth (π/12), x 98 the centre (no turn) and x 116 the outer right
      // (π/6 the other way).
      assertEquals("middle left",steepLeft-Math.PI/12,bounce(h,87,-0.05f,0.1f),1e-4);
      assertEquals("centre",steepLeft,bounce(h,98,-0.05f,0.1f),1e-4);
      assertEquals("outer right",steepRight+Math.PI/6,bounce(h,116,0.05f,0.1f),1e-4);
   }

   @Test
   public void aCapsuleIsCaughtOnlyOverThePaddleAndNotAppliedWhileTheShipIsDestroyed() {
      Host h=Host.playing();
      ark1 a=h.game;
      int score=a.score;
      // With the paddle at 0..43, x 44 is just right of it and y 236 just above it; only the third
      // tick, at x 43, catches the capsule.
      a.bonus[0]=2;a.bonus[1]=44;a.bonus[2]=237;
      h.ticks(1);
      assertEquals("right of the paddle",2,a.bonus[0]);
      a.bonus[1]=43;a.bonus[2]=236;
      h.ticks(1);
      assertEquals("above the paddle",2,a.bonus[0]);
      h.ticks(1);
      assertEquals(0,a.bonus[0]);
      assertEquals(58,a.raqsize);
      assertEquals(score+=100,a.score);

      // While deathflag is set, a capsule that touches the paddle is removed but neither scores
      // nor widens the paddle.
      a.deathflag=true;
      a.bonus[0]=2;a.bonus[1]=10;a.bonus[2]=237;
      h.ticks(1);
      assertEquals(0,a.bonus[0]);
      assertEquals(58,a.raqsize);
      assertEquals(score+100,a.score);
   }

   @Test
   public void aScoreReplacesTheFirstHiscoreItReaches() {
      Host h=Host.playing();
      ark1 a=h.game;
      // Status 11 compares the score each tick: 10 reaches no entry, 30000 passes only the third
      // (25000), and 200000 takes the first, while the third keeps 30000.
      a.statusflag=11;a.score=10;
      h.ticks(1);
      assertEquals(25000,a.hiscore3);
      a.score=30000;
      h.ticks(1);
      assertEquals(30000,a.hiscore3);
      assertEquals("PLAYER      ",a.name3);
      assertEquals(50000,a.hiscore2);
      a.score=200000;
      h.ticks(1);
      assertEquals(200000,a.hiscore1);
      assertEquals("PLAYER      ",a.name1);
      assertEquals("MISS PIGGY  ",a.name2);
      assertEquals(30000,a.hiscore3);
   }

   /** Detonates a bomb ball at (x, y) with a click. */
   static void detonate(Host h,float x,float y) {
      ark1 a=h.game;
      // Makes ball 0 a bomb (type 2) at (x, y); a click detonates it and turns it back into a
      // plain ball.
      a.bbtype[0]=2;a.bbstickx[0]=-1000;a.bbstatus[0]=0;a.bbx[0]=x;a.bby[0]=y;
      h.mouse(MouseEvent.MOUSE_PRESSED,0,0);
      h.ticks(1);
      h.mouse(MouseEvent.MOUSE_RELEASED,0,0);
      assertEquals(0,a.bbtype[0]);
   }

   @Test
   public void anExplosionStrikesTwentyCellsAndNeverWrapsOrLeavesTheField() {
      Host h=Host.playing();
      ark1 a=h.game;
      // Fills every cell with 0x80, so a struck cell shows by its changed code.
      for (int c=0;c<330;c++) { a.level[c]=0x80; }
      detonate(h,-3,85);   // column 0, row 11
      int struck=0;
      for (int c=0;c<330;c++) {
         if (a.level[c]!=0x80) {
            struck++;
            assertTrue("cell "+c,((c%11)<=2)&&(Math.abs((c/11)-11)<=2));
         }
      }
      // Around column 0, row 11, only 12 of the 20 cells fall in the field, within columns 0..2
      // and rows 9..13.
      assertEquals(12,struck);
      for (int c=0;c<330;c++) { a.level[c]=0x80; }
      detonate(h,200,0);   // column 10, row 0
      struck=0;
      for (int c=0;c<330;c++) {
         if (a.level[c]!=0x80) {
            struck++;
            assertTrue("cell "+c,((c%11)>=8)&&((c/11)<=2));
         }
      }
      // At column 10, row 0, only 7 cells are in the field.
      assertEquals(7,struck);
      // A detonation on the paddle must still turn the ball plain.
      detonate(h,100,a.raqy-6);   // on the paddle
   }

   /** Counts the boss shots or returned shots that destroy the paddle. */
   static int hitsThatDestroyThePaddle(boolean boss) {
      Host h=Host.playing();
      ark1 a=h.game;
      int[] shots=boss ? a.bossshots : a.returnedshots;
      int hits=0;
      while ((!a.deathflag)&&(hits<10)) {
         // Each shot is placed on the paddle at x 20, y 236 and must be used up in one tick.
         shots[0]=20;shots[1]=236;
         h.ticks(1);
         assertEquals(0,shots[0]);
         hits++;
      }
      return hits;
   }

   @Test
   public void bossShotsDestroyThePaddleOnTheFourthHitAndReturnedShotsOnTheThird() {
      assertEquals(4,hitsThatDestroyThePaddle(true));
      assertEquals(3,hitsThatDestroyThePaddle(false));
   }

   /** Brings monster 0 to life at (x, y). */
   static void monster(ark1 a,int x,int y) {
      // Sets both the int and the float positions and stamps the start with the current tick.
      a.monstres[0]=1;a.monstres[1]=x;a.monstres[2]=y;a.monstres[3]=a.thetimer;
      a.monstresf[1]=x;a.monstresf[2]=y;a.monstresf[4]=x;a.monstresf[5]=y;
   }

   @Test
   public void shotsAndThePaddleKillMonstersFor25() {
      Host h=Host.playing();
      ark1 a=h.game;
      int score=a.score;
      monster(a,100,100);
      // A laser shot at (110, 115) inside a monster at (100, 100) kills it for 25.
      a.lasershots[0]=110;a.lasershots[1]=115;
      h.ticks(1);
      assertEquals(0,a.monstres[0]);
      assertEquals(score+=25,a.score);
      // A monster at y 230 touches the paddle, which kills it, also for 25.
      monster(a,10,230);
      h.ticks(1);
      assertEquals(0,a.monstres[0]);
      assertEquals(score+25,a.score);
   }
}
