/*
 * Drives the game from loading to game over, one test per job. Each test builds its own Host,
 * either loaded for the intro or playing for a started level 1. It then sets fields of ark1
 * directly to arrange a case, advances the game with Host.ticks and with mouse or key events, and
 * checks fields, the screen buffers and the clips Host recorded. The helpers place a capsule, lose
 * the ball or aim at the boss within one tick, so every case runs in the order setup, ticks,
 * asserts. No state is shared between tests.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import org.junit.Test;

/** One test for each job in the game, driven as the host and the player drive it. */
public class JobsTest {

   @Test
   public void loadsTheDataAndTypesTheIntroPagesInTurn() {
      // Sound 1, so that clips are played and recorded; size 0.
      Host h=new Host(1,0);
      ark1 a=h.game;
      // The host shows the applet, and may paint it, before it calls init().
      a.paint(h.g);
      a.init();
      // This paint loads the data, and the loading text is counted as yellow pixels in x 25..249,
      // y 10..29.
      a.paint(h.g);
      int yellow=0;
      for (int x=25;x<250;x++) { for (int y=10;y<30;y++) { if (h.window.getRGB(x,y)==Color.yellow.getRGB()) { yellow++; } } }
      assertTrue("loading text",yellow>50);
      assertEquals(20,a.statusflag);
      // Distinct names, so a clip fetched twice counts once.
      assertEquals(22,new HashSet<>(h.clips).size());
      assertNotEquals("gfx.dat read to its top row",0,a.tex1[0]);
      assertNotEquals("plop.dat read to its top row",0,a.tex2[0]);
      for (int k=0;k<50;k++) {
         for (int r=0;r<25;r++) {
            for (int c=0;c<11;c++) {
               int code=-1;
               // Expected layout: rows 4..8 hold 25*(r-4)+c, so row 8, column 10 gives 110; row 9
               // holds 0x80 at both ends, 0x86 in the middle and 0x81 between; every other cell is
               // -1.
               if ((r>=4)&&(r<=8)) { code=25*(r-4)+c; }
               if (r==9) { code=((c==0)||(c==10)) ? 0x80 : (c==5) ? 0x86 : 0x81; }
               assertEquals("level "+k+" row "+r+" column "+c,code,a.levels[k][r][c]);
            }
         }
      }

      // The next paint starts the intro, which loops the intro clip and draws the first frame.
      a.paint(h.g);
      assertTrue(h.played.contains("loop intro.au"));
      assertEquals("logo",a.tex1[199*320],a.screen[11026]);
      assertNotEquals("tunnel",0xFF000000,a.screen[0]);
      // The intro shows page 0 after 600 ticks, page 1 after 1600 and page 0 again after 2600.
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

   @Test
   public void aClickInTheIntroStartsLevelOneWithTheBallOnThePaddle() {
      Host h=Host.loaded(0,0);
      ark1 a=h.game;
      // Marks each level with its index, so the built level shows which one was chosen through
      // ordrelvl.
      for (int k=0;k<50;k++) { a.levels[k][0][0]=k; }
      h.ticks(150);
      // Clicks count only after 200 ticks of the intro: this press at tick 151 is ignored, while
      // the release after 203 ticks starts the game.
      h.mouse(MouseEvent.MOUSE_PRESSED,200,400);
      h.ticks(1);
      assertEquals("clicks count after 200 ticks",20,a.statusflag);
      h.ticks(52);
      h.mouse(MouseEvent.MOUSE_RELEASED,200,400);
      assertEquals(0,a.statusflag);
      assertEquals(0,a.score);
      assertEquals(3,a.lives);
      assertEquals(0,a.niveau);
      assertEquals(a.ordrelvl[0]-1,a.level[22]);
      assertTrue(a.showgetready);
      // Ball 0 is stuck on the paddle (status 2), offset by bbstickx and 6 above it; balls 1..19
      // are unused (-1).
      assertEquals(2,a.bbstatus[0]);
      assertEquals(a.raqx+a.bbstickx[0],a.bbx[0],0);
      assertEquals(a.raqy-6,a.bby[0],0);
      for (int n=1;n<20;n++) { assertEquals(-1,a.bbstatus[n]); }
   }

   @Test
   public void thePaddleFollowsTheMouseAndTheBallLaunchesAndBounces() {
      Host h=Host.playing();
      ark1 a=h.game;
      // Size 0 halves the pointer: 200 becomes 100, and subtracting 21 centres the 43-wide paddle,
      // giving 79.
      h.mouse(MouseEvent.MOUSE_ENTERED,200,300);
      h.mouse(MouseEvent.MOUSE_MOVED,200,300);
      h.ticks(1);
      assertEquals(100-21,a.raqx);
      // 430 halves to 215, past the limit 220-43 = 177, so the paddle is clamped.
      h.mouse(MouseEvent.MOUSE_MOVED,430,300);
      h.ticks(1);
      assertEquals("kept inside the field",220-43,a.raqx);
      h.mouse(MouseEvent.MOUSE_MOVED,150,300);
      h.mouse(MouseEvent.MOUSE_EXITED,150,300);
      h.ticks(1);
      assertEquals("parked at the left wall",0,a.raqx);

      h.mouse(MouseEvent.MOUSE_ENTERED,150,300);
      // Holding the button launches the ball, and the drag to 300 halves to 150, so the paddle
      // centres at 150-21.
      h.mouse(MouseEvent.MOUSE_PRESSED,150,300);
      h.mouse(MouseEvent.MOUSE_DRAGGED,300,300);
      h.ticks(100);
      h.mouse(MouseEvent.MOUSE_RELEASED,300,300);
      assertEquals("follows the pointer with the button held",150-21,a.raqx);
      // bbstickx -1000 marks a ball no longer held on the paddle; the tests use it to free a ball.
      assertEquals(-1000,a.bbstickx[0]);
      assertTrue("rising",a.bby[0]<a.raqy-6);
      // A ball at x 1 heading left must have its x speed reflected by the wall in one tick.
      a.bbx[0]=1;a.bby[0]=150;a.bbspeedx[0]=-0.08f;a.bbspeedy[0]=-0.1f;
      h.ticks(1);
      assertTrue("off the left wall",a.bbspeedx[0]>0);
   }

   /**
    * Clears every breakable cell, codes 0..0x7F and 0x81, and leaves 0x80 and 0x86, which do not
    * keep a level open.
    */
   static void clearBricks(ark1 a) {
      for (int c=0;c<330;c++) { if (((a.level[c]>=0)&&(a.level[c]<0x80))||(a.level[c]==0x81)) { a.level[c]=-1; } }
   }

   @Test
   public void bricksBreakAndAClearedLevelLeadsToTheNext() {
      Host h=Host.playing();
      ark1 a=h.game;
      for (int k=0;k<50;k++) { a.levels[k][0][0]=k; }
      // column 3: the 0x81 brick in row 11 is gone, so the ball reaches code 103 in row 10
      a.level[124]=-1;
      // Frees ball 0 with unit acceleration and sends it straight up in column 3.
      a.bbstickx[0]=-1000;a.bbstatus[0]=0;a.bbaccel[0]=1f;
      a.bbx[0]=67;a.bby[0]=100;a.bbspeedx[0]=0;a.bbspeedy[0]=-0.1f;
      int score=a.score;
      for (int i=0;(i<20)&&(a.level[113]==103);i++) { h.ticks(1); }
      // A brick scores 10 plus its cell index over 10: for cell 113 that is 10 + 11 = 21.
      assertEquals(score+10+113/10,a.score);
      assertTrue("bounced",a.bbspeedy[0]>0);
      int[] frames=new int[4];
      frames[0]=a.level[113];
      // A broken brick shows frames 0x9D to 0x9F, one per tick, then becomes -1.
      for (int i=1;i<4;i++) { h.ticks(1); frames[i]=a.level[113]; }
      assertArrayEquals(new int[] {0x9D,0x9E,0x9F,-1},frames);

      clearBricks(a);
      // The next level is built 102 ticks after the clear, so it is still level 0 after 101 ticks.
      h.ticks(101);
      assertEquals(0,a.niveau);
      h.ticks(1);
      assertEquals(1,a.niveau);
      assertEquals(a.ordrelvl[1]-1,a.level[22]);

      // Clearing level 50 (niveau 49) ends the game instead of building another level.
      a.niveau=49;a.bosslevel=false;
      clearBricks(a);
      h.ticks(102);
      assertEquals("game over after level 50",11,a.statusflag);
   }

   /** Drops a capsule onto the paddle and returns what catching it scored. */
   static int catchCapsule(Host h,int type) {
      ark1 a=h.game;
      int score=a.score;
      // Places the capsule 10 in from the paddle's left edge and just above it, so the next tick
      // catches it.
      a.bonus[0]=type;a.bonus[1]=a.raqx+10;a.bonus[2]=a.raqy-8;
      h.ticks(1);
      assertEquals("capsule "+type+" caught",0,a.bonus[0]);
      return a.score-score;
   }

   @Test
   public void eachCaughtCapsuleScoresAndTakesEffect() {
      Host h=Host.playing();
      ark1 a=h.game;
      // Capsule 2 scores 100 and widens the paddle from 43 to 58.
      assertEquals(100,catchCapsule(h,2));
      assertEquals(58,a.raqsize);
      catchCapsule(h,3);
      assertEquals(2,a.raqtype);
      a.bbspeedx[0]=0.9f;
      catchCapsule(h,4);
      // Capsule 4 slows the ball by a factor of 0.8: 0.9 becomes 0.72.
      assertEquals(0.72,Math.abs(a.bbspeedx[0]),0.001);
      catchCapsule(h,5);
      assertEquals(1,a.bbtype[0]);
      catchCapsule(h,6);
      assertNotEquals(-1,a.bbstatus[1]);
      catchCapsule(h,7);
      assertEquals(43,a.raqsize);
      catchCapsule(h,8);
      assertEquals(4,a.lives);
      catchCapsule(h,13);
      assertEquals(2,a.bbtype[0]);
      catchCapsule(h,14);
      for (int n=0;n<20;n++) { assertNotEquals(-1,a.bbstatus[n]); }
      catchCapsule(h,16);
      assertTrue(a.revflag);
      catchCapsule(h,18);
      assertTrue(a.megafire);
      catchCapsule(h,19);
      assertTrue(a.weirdballflag);
      catchCapsule(h,20);
      assertTrue(a.switchballflag);
      // Capsule 100 scores 110 and counts one bonus.
      assertEquals(110,catchCapsule(h,100));
      assertEquals(1,a.bonuscount);

      catchCapsule(h,1);
      assertEquals(1,a.raqtype);
      assertFalse(a.megafire);
      // Holding the button for 34 ticks with the laser gives two shots per 17 ticks, four in all;
      // lasershots holds pairs, and a pair's first value is non-zero while its shot is live.
      h.mouse(MouseEvent.MOUSE_PRESSED,0,0);
      h.ticks(34);
      h.mouse(MouseEvent.MOUSE_RELEASED,0,0);
      int shots=0;
      for (int n=0;n<20;n++) { if (a.lasershots[n+n]!=0) { shots++; } }
      assertEquals("the laser fires two shots every 17 ticks",4,shots);

      catchCapsule(h,9);
      // Capsule 9 warps straight to the next level.
      assertEquals("warp",1,a.niveau);
      h.ticks(1);
      catchCapsule(h,15);
      assertTrue(a.eqflag);
      catchCapsule(h,12);
      assertTrue(a.deathflag);
   }

   @Test
   public void aMonsterRevivesDriftsAboveTheBricksAndDiesToTheBall() {
      Host h=Host.playing();
      ark1 a=h.game;
      a.bbcaptimer[0]=a.thetimer+100000;  // the ball stays on the paddle
      // The first monster appears 500 ticks into play, at y 0.
      h.ticks(499);
      assertEquals(0,a.monstres[0]);
      h.ticks(1);
      assertEquals(1,a.monstres[0]);
      assertEquals(0,a.monstres[2]);
      int lowest=0;
      for (int i=0;i<450;i++) {
         h.ticks(1);
         // For 450 ticks the monster must stay within x 0..196, with its bottom, y + 23, above 48.
         assertTrue((a.monstres[1]>=0)&&(a.monstres[1]<=196));
         assertTrue("off the bricks",a.monstres[2]+23<48);
         lowest=Math.max(lowest,a.monstres[2]);
      }
      assertTrue("drifts",lowest>0);

      int score=a.score;
      a.bbstickx[0]=-1000;a.bbstatus[0]=0;a.bbaccel[0]=1f;
      // A ball inside the monster and moving down kills it on the next tick for 25.
      a.bbx[0]=a.monstres[1]+10;a.bby[0]=a.monstres[2]+10;a.bbspeedx[0]=0;a.bbspeedy[0]=0.01f;
      h.ticks(1);
      assertEquals(0,a.monstres[0]);
      assertEquals(score+25,a.score);
   }

   /** Lets every ball fall out, then runs the tick that notices it. */
   static void loseTheBall(Host h) {
      ark1 a=h.game;
      // Ball 0 is freed and falling from y 248; two ticks take it out and apply the loss.
      a.bbstickx[0]=-1000;a.bbstatus[0]=0;a.bby[0]=248;a.bbspeedy[0]=0.1f;
      h.ticks(2);
   }

   @Test
   public void losingEveryBallCostsALifeAndThenTheGame() {
      Host h=Host.playing();
      ark1 a=h.game;
      // A capsule left in flight must be removed when the ball is lost.
      a.bonus[0]=2;a.bonus[1]=100;a.bonus[2]=100;
      loseTheBall(h);
      assertEquals(2,a.lives);
      assertEquals(0,a.bonus[0]);
      assertEquals(2,a.bbstatus[0]);
      assertEquals(a.raqy-6,a.bby[0],0);

      // With no lives left, the loss ends the game, and 60000 takes the second hiscore slot under
      // the default name.
      a.lives=0;a.score=60000;
      loseTheBall(h);
      assertEquals(11,a.statusflag);
      assertEquals(60000,a.hiscore2);
      assertEquals("PLAYER      ",a.name2);
      h.mouse(MouseEvent.MOUSE_PRESSED,0,0);
      // The game-over screen ignores the click for 100 ticks; after 101 ticks the release returns
      // to the intro.
      h.ticks(99);
      assertEquals(11,a.statusflag);
      h.ticks(2);
      h.mouse(MouseEvent.MOUSE_RELEASED,0,0);
      assertEquals(20,a.statusflag);
   }

   /** Puts the ball just below the frozen boss, rising, so that one check hits it. */
   static void hitTheBoss(Host h) {
      ark1 a=h.game;
      // Targets the boss's own position and resets its timer, so it holds still this tick while
      // the ball rises at it from 47 below its top.
      a.bossnextxf=a.bossxf;a.bossnextyf=a.bossyf;a.bosstimer=a.thetimer;
      a.bbstickx[0]=-1000;a.bbstatus[0]=0;a.bbaccel[0]=1f;
      a.bbx[0]=a.bossx+20;a.bby[0]=a.bossy+47;a.bbspeedx[0]=0;a.bbspeedy[0]=-0.1f;
      h.ticks(1);
   }

   @Test
   public void theBossStageIsFoughtThenPlayedWithBricks() {
      Host h=Host.playing();
      ark1 a=h.game;
      // Clearing niveau 8 leads to the boss stage at niveau 9, with an empty field and 1000 life.
      a.niveau=8;
      clearBricks(a);
      h.ticks(102);
      a.bbcaptimer[0]=a.thetimer+100000;  // the ball stays on the paddle
      assertEquals(9,a.niveau);
      assertTrue(a.bosslevel);
      assertEquals(1000,a.bosslife);
      for (int c=0;c<330;c++) { assertEquals(-1,a.level[c]); }
      boolean shot=false;
      for (int i=0;i<600;i++) { h.ticks(1); for (int n=0;n<40;n++) { shot|=a.bossshots[n]!=0; } }
      assertTrue("the boss shoots",shot);
      assertTrue("the boss moves",(a.bossx!=86)||(a.bossy!=30));
      // a retarget toward the top aims inside the field
      a.r=new java.util.Random() { public int nextInt() { return 123456789; } };
      // An old bosstimer forces a retarget; with nextInt fixed, the target must come out at y 10
      // and x within 0..171.
      a.bosstimer=a.thetimer-100;
      h.ticks(1);
      a.r=new java.util.Random();
      assertEquals(10,a.bossnextyf,0);
      assertTrue("target x "+a.bossnextxf,(a.bossnextxf>=0)&&(a.bossnextxf<=220-49));

      int score=a.score;
      hitTheBoss(h);
      // Each hit costs the boss 100 life and scores 100.
      assertEquals(900,a.bosslife);
      assertEquals(score+100,a.score);

      // At 100 life the next hit kills the boss; the level ends within 200 ticks, the bonus screen
      // opens after 100 more, and it pays 100 per counted bonus, so 3 give 300.
      a.bosslife=100;a.bonuscount=3;
      hitTheBoss(h);
      h.ticks(200);
      assertTrue(a.endflag);
      assertEquals(0,a.statusflag);
      h.ticks(100);
      assertEquals("bonus screen",30,a.statusflag);
      score=a.score;
      h.ticks(800);
      assertEquals(0,a.bonuscount);
      assertEquals(score+300,a.score);
      // A click leaves the bonus screen and plays niveau 9 again with bricks.
      h.mouse(MouseEvent.MOUSE_PRESSED,0,0);
      h.ticks(2);
      h.mouse(MouseEvent.MOUSE_RELEASED,0,0);
      assertEquals(0,a.statusflag);
      assertEquals(9,a.niveau);
      assertFalse(a.bosslevel);
      assertEquals(0,a.level[66]);
   }

   @Test
   public void theKeysPauseSwitchModesCheatInDebugAndReturnToTheIntro() {
      Host h=Host.playing();
      ark1 a=h.game;
      a.bbstickx[0]=-1000;a.bby[0]=150;
      // 'p' freezes the ball for 10 ticks, and a second 'p' releases it.
      h.key('p');
      float y=a.bby[0];
      h.ticks(10);
      assertEquals("paused",y,a.bby[0],0);
      h.key('p');
      h.ticks(1);
      assertNotEquals(y,a.bby[0],0);

      h.key('s');
      h.ticks(1);
      // 's' shows low quality, seen as a flat colour at row 180, column 215; a second 's' switches
      // it off, and 'j' leaves jerkyflag false.
      assertEquals("low quality",0xFF16161A,a.screen[180*220+215]);
      h.key('s');
      assertFalse(a.lowqual);
      h.key('j');
      assertFalse(a.jerkyflag);

      // 'l' adds a life only after 'd' has set debug mode; 'w' then ends the level at once with 5
      // bonuses.
      h.key('l');
      assertEquals("l needs debug",3,a.lives);
      h.key('d');
      assertTrue(a.debugflag);
      h.key('l');
      assertEquals(4,a.lives);
      h.key('w');
      h.ticks(1);
      assertTrue("level cleared",a.endflag);
      assertEquals(5,a.bonuscount);

      // Escape returns to the intro.
      h.key('\u001B');
      h.ticks(1);
      assertEquals(20,a.statusflag);
   }

   @Test
   public void eachSizeScalesThePictureAndThePointer() {
      // Gives each size's pixel scale and where pointer x 198 lands: sizes 3 and 4 draw at scale 1
      // but divide the pointer by 2 and 3.
      int[] scales={2,1,3,1,1};
      int[] pointer={99,198,66,99,66};
      for (int size=0;size<5;size++) {
         Host h=Host.playing(0,size);
         ark1 a=h.game;
         // Gives each pixel a distinct value, so every copy can be traced.
         for (int i=0;i<a.screen.length;i++) { a.screen[i]=0xFF000000|i; }
         a.makescreen();
         int scale=scales[size];
         for (int i=0;i<220*256;i++) {
            for (int dy=0;dy<scale;dy++) {
               for (int dx=0;dx<scale;dx++) {
                  // Source pixel i is at row i/220, column i%220, and must fill a scale-by-scale
                  // block of screen2, whose rows are 220*scale wide; at scale 2, i = 221 starts at
                  // 2*440+2 = 882.
                  int at=((((i/220)*scale)+dy)*220*scale)+((i%220)*scale)+dx;
                  assertEquals("size "+size,a.screen[i],a.screen2[at]);
               }
            }
         }
         h.mouse(MouseEvent.MOUSE_MOVED,198,0);
         assertEquals(pointer[size],a.mousex);
      }
   }

   @Test
   public void soundOnePlaysTheClipsAndSoundZeroNone() {
      for (int sound=0;sound<2;sound++) {
         Host h=Host.playing(sound,0);
         ark1 a=h.game;
         // Only sound 1 loops the intro clip.
         assertEquals(sound==1,h.played.contains("loop intro.au"));
         h.played.clear();
         // The ball at x 1 heading left meets the wall this tick, which must play wall1.au with
         // sound 1 and nothing at all with sound 0.
         a.bbstickx[0]=-1000;a.bbx[0]=1;a.bby[0]=150;a.bbspeedx[0]=-0.08f;a.bbspeedy[0]=-0.1f;
         h.ticks(1);
         assertEquals(sound==1,h.played.contains("wall1.au"));
         if (sound==0) { assertTrue(h.played.isEmpty()); }
      }
   }
}
