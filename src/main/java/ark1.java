/*
 * Runs a brick-breaking game as an applet that draws every frame in software into the 220x256 int
 * array `screen`, scales it into `screen2`, and shows that through a MemoryImageSource image. The
 * first paint call loads the graphics, tunnel tables, levels and sounds. After that, the run
 * thread counts 20 ms ticks and requests repaints, and each paint calls moveall, which dispatches
 * on statusflag: 0 plays, 1 and 2 advance to and build a level, 3 loses a life, 10 starts a game,
 * 11 shows game over, 20 the intro and 30 the bonus tally. Tick logic (gamecontrol, anims,
 * bonusraq) runs once per pending tick, while moveball and the drawing run once per frame using
 * the elapsed milliseconds. Up to 20 balls live in the parallel bb* arrays and are copied into the
 * ball* scalar fields while one is handled, then written back. Scratch fields such as t, u, v,
 * index, index2, aa and bb are shared by many methods, so a caller must not expect them to keep a
 * value across a call.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public class ark1 extends Applet implements Runnable {

Image offScreenImage;  // image built from the screen buffer
int width=220;  	// game screen width
int height=256;  	// game screen height
int winwidth=440;		//	screen width
int winheight=512;	//	screen height
/**
 * Scratch integers shared by many methods; any method call may overwrite them.
 */
int t,u,v;		// internal
Thread thread1;			// internal
/**
 * Colour bytes read one at a time from the data files by the loaders.
 */
int cha,chb,chc;
int valpix,oldvalpix;
/**
 * aa and bb are animation phases advanced each tick or frame; calctun also uses them as
 * temporaries. bangle and bspeed hold the current ball velocity in polar form between convtoangle
 * and convtocoord.
 */
double aa,bb,cc,dd,oldaa,mpos,bangle,bspeed;
int ofsa,ofsb,ofsc,ofsd,texread,texlen,texofs,colval,colval2;
/**
 * Selects which half of a checkerboard of output pixels makescreen writes in low quality mode; it
 * flips every frame, so two frames together fill every pixel.
 */
int scrswitch=0;
boolean startflag,showgetready,showbonus,bexplode,introflag,introflag2,shootbrickflag;
boolean eqflag,revflag,pauseflag,megafire,switchballflag=false,deathflag,lowqual;
boolean lastspawn,debugflag,fadein,bosslevel,colbossflag,endflag,jerkyflag;
boolean mouseinside,weirdballflag,bonusscreenflag,bonusscreenflag2,bonusmusicflag=false;
int index,index2,index3;
/**
 * niveau is the zero-based level number used to index ordrelvl and bonusdrop; shiplife is the
 * paddle's hit points against enemy shots.
 */
int bindex,bindex2,nbbricks,score,niveau,lives,shiplife,bonuscount,reversecount;
/**
 * statusflag selects the state handled by moveall; values of 100 or more mean the data is still
 * loading. mouseclick is 1 while a mouse button is held.
 */
int mousex,mousey,mouseclick,statusflag=200,coltype;
float bx,by,timerdif;
int brx,bry,raqx,raqy,raqtype,raqsize;
/**
 * thetimer counts 20 ms game ticks; most other *timer fields store a past thetimer value and are
 * compared by difference.
 */
int thetimer,oldtimer,msgtimer,shoottimer,eqtimer;
int revtimer,spawntimer,megafiretimer,endtimer,bonofs,bonlen,bontimer;
int bondrop,stimer,timer,timerb,timerantiblock,anim_count,anim_count3;
int intropage,sound,size,fpscount,fpstimer,fpsval,fpsanimval,fpsanimcount;
int rndofs,anim_count2,bosslvl,bossx,bossy,bosslife;
int bosstimer,bossshoottimer,bosshit,cursorofs,weirdballtimer;
int cursortimer,introcursortimer,switchballtimer,switchballtimer2;
float bossxf,bossyf,bossnextxf,bossnextyf;
String soundparam,sizeparam,bonustext;

// sound effects
AudioClip shotsound,raqsound,hardhitsound,breaksound,catchsound,enlargesound,bombsound;
AudioClip shrinksound,powersound,earthquakesound,splitsound,multiballsound,warpsound,lifesound;
AudioClip slowsound,wallsound,lostsound,monstersound,lasersound,raqhitsound,coinsound;
AudioClip intro;

byte decx,decy;
int index4=0;
int ofstex,ofstex2;
/**
 * 220 pixels wide with 8 spare rows, so the earthquake shake in makescreen can read up to 3 rows
 * past the bottom and shadow marks 7 rows down stay inside the array.
 */
int [] screen=new int[width*(height+8)];
/**
 * Sized for the largest output mode, 660x768; smaller modes use only its start.
 */
int [] screen2=new int[(width)*(height)*9];
int [] background=new int[width*(height+8)];
/**
 * 320x400 sprite sheet; every copy routine treats the opaque black value 0xFF000000 as
 * transparent.
 */
int [] tex1 = new int[320*400+50];		// main graphics
/**
 * 256x256 texture stored twice in a row, so a lookup of a table offset plus a scroll offset, each
 * up to 65535, stays inside the array without wrapping.
 */
int [] tex2 = new int[256*256*2+50];	// tunnel texture, stored twice

/**
 * Three monsters with six ints each; the float copy in monstresf keeps the exact positions and
 * targets used for movement.
 */
int [] monstres=new int[18];		// alive,posx,posy,next_timer,nextx,nexty
float [] monstresf=new float[18];
/**
 * Ten falling items of type, x and y; type 0 marks a free slot.
 */
int [] bonus=new int[30];		// type,posx,posy
/**
 * Twenty shots stored as x,y pairs; x of 0 marks a free slot, which is safe because shots spawn at
 * least 9 pixels from the left edge.
 */
int [] lasershots=new int[40];		// posx,posy (player)
int [] megafireshots=new int[40];
int [] bossshots=new int[40];
int [] returnedshots=new int[40];		// posx,posy (enemy)
/**
 * Fifty stored layouts of 25 rows by 11 cells; -1 is empty, and any other value is a palette index
 * that doubles as the brick code.
 */
int [][][] levels=new int[50][25][11];
int [] frameregulate=new int[20];	// frame regulator
int regulindex;
String name1="ZORBAX      ";
String name2="MISS PIGGY  ";
String name3="BOB THE DOG ";
int hiscore1=100000,hiscore2=50000,hiscore3=25000;

// INTRO STUFF
String txtintro1,txtintro2,txtintro3,txtintro4,txtintro5;
String txt01="                      ";
String txt02="THE JAVA BREAKOUT GAME";
String txt03="     BY MORVEL K.     ";
String txt04=" HTTP://GAME.EXAMPLE  ";
String txt05="                      ";
String txt06="       HISCORES       ";
String txt07="                      ";
String txt08="AAAAAAAAAAAA : 0100000";
String txt09="BBBBBBBBBBBB : 0050000";
String txt10="CCCCCCCCCCCC : 0025000";
String txt21="   CONGRATULATIONS !  ";
String txt22="                      ";
String txt23="  * : 00 X 100 = 0000 ";
String txt24="                      ";
String txt25="                      ";

// current level bricks
int [] level=new int[330];
float oldbx,oldby,oldspeedx,oldspeedy;
boolean collision,intromusicflag;

double[] balldirx={1,-1,-1,0.7,1,-0.7,-1,0.7,1,-0.7,-1,-0.7,0.7,0.7,-0.7,0.9,-0.8,0.9,-0.8,0.5};
double[] balldiry={-1,1,-1,1,0.7,1,0.7,-1,-0.7,-1,-0.7,-0.7,0.7,-0.7,0.7,0.8,0.9,-0.8,-0.9,0.9};

// bonus drop weights per level
int[][] bonusdrop={
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 15,10,15,8,3,15,8,2,1,0,0,3,8,2,8,2,4,1,4,2,4 },
        { 1,3,4,2,0,8,3,2,1,0,0,1,2,3,4,1,1,1}
};
/**
 * Play order: entry niveau holds the one-based stored layout number, so niveau 4 loads levels[6].
 */
int[] ordrelvl={1,2,3,4,7,10,31,16,12,13,9,6,15,18,8,22,11,5,25,17,14,24,
                28,29,32,26,27,23,33,19,20,30,21,34,35,36,37,38,39,40,50,50,50,50,50,50,50,50,50,50,50};

// VARS FOR BALL[S]
float ballx,bally,ballspeedx,ballspeedy,ballaccel;
/**
 * ballstickx is -1000 for a free ball, otherwise the ball's offset from the paddle's left edge.
 * ballstatus is -1 for an unused slot, 0 free, 1 ready to be caught and 2 caught.
 */
int ballstickx,ballstatus,balltype,ballcaptimer;
/**
 * The arrays hold 22 entries, but every loop in the class visits only slots 0 to 19.
 */
float[] bbx=new float[22];
float[] bby=new float[22];
float[] bbspeedx=new float[22];
float[] bbspeedy=new float[22];
float[] bbaccel=new float[22];
int[] bbstickx=new int[22];
int[] bbstatus=new int[22];
int[] bbtype=new int[22];
int[] bbcaptimer=new int[22];
/**
 * Tunnel lookup tables from calctun, one texture offset per screen pixel.
 */
int[] buff2=new int[width*height];
int[] buff2b=new int[width*height];


Random r = new Random();
Color colorback=new Color(32,32,48);
Color colorback2=new Color(24,24,32);
Color colorback3=new Color(16,16,24);


/**
 * Reads the applet parameters, picks the output window size and sets the starting state; nothing
 * is loaded here, since paint does the loading while statusflag stays at 200.
 */
public void init() {
   setBackground(Color.black);
   offScreenImage=createImage(getSize().width,getSize().height);
   enableEvents(AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK
   |AWTEvent.KEY_EVENT_MASK);

   // Both "sound" and "size" must be present as decimal integers, or parseInt throws
   // NumberFormatException. Sound plays only when it is 1.
   soundparam=getParameter("sound");
   sound=Integer.parseInt(soundparam);

   sizeparam=getParameter("size");
   size=Integer.parseInt(sizeparam);


      // Both buffers start as opaque black, including the spare rows below the visible area.
      for (int i=0;i<width*(height+8);i++) {
         screen[i]=0xFF000000;
         background[i]=0xFF000000;
      }

   setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));

   // 1 : SMALL 220x256
   if (size==1) {
      // Size 0 keeps the 440x512 field defaults and doubles pixels in makescreen. Size 2 triples
      // them. Sizes 1, 3 and 4 render at 220x256, and paint later stretches sizes 3 and 4 with
      // drawImage.
      winheight=256;
      winwidth=220;
   }

   // 2 : BIG * 3
   if (size==2) {
      winheight=768;
      winwidth=660;
   }

   // 3 : 220x256 BUT AT 440x512
   if (size==3) {
      winheight=256;
      winwidth=220;
   }

   // 4 : 220x256 BUT AT 660x768
   if (size==4) {
      winheight=256;
      winwidth=220;
   }

   // Starting phases for the intro animation; calctun overwrites both while it builds its tables
   // during loading.
   aa=10.5;
   bb=4.2;
   ofstex=0;ofstex2=0;coltype=-1;
   intromusicflag=false;
   statusflag=200;
   introflag=true;fadein=true;
   cursorofs=0;
   intropage=0;
   scrswitch=0;
   reversecount=0;

   // Starts in the mode that issues one repaint per pending batch of ticks; the j key toggles the
   // spread-out mode in run.
   jerkyflag=true;
}




/**
 * Advances the game by one frame according to statusflag. The status checks run in sequence, so
 * one call can pass through several states, such as 1 then 2.
 */
public void moveall() {


   if (statusflag==0) {

      if (!pauseflag) {

         // Tick logic runs once per 20 ms tick counted by run, decrementing both counters so that
         // run sees how many ticks were consumed.
         if (anim_count!=0) {
           while(anim_count>0) {
              gamecontrol();
              anims();
              bonusraq();
              anim_count--;
              anim_count3--;
           }
         }
         // Ball movement runs once per frame instead of per tick and scales its step by timerdif,
         // the milliseconds since the last paint.
         if (!endflag) { moveball(); }

      }

      affichage();
      animsframe();
   }
   if (statusflag==1) {
      // On a boss level niveau is kept, so createlevel flips bosslevel off and loads the normal
      // layout of the same niveau. For example, niveau 9 first gives the boss and then stored
      // layout ordrelvl[9].
      if (!bosslevel) { niveau++; }
      statusflag=2;
      // Finishing the last level goes straight to the game-over screen, which also records the
      // hiscore.
      if (niveau>=50) {
         statusflag=11;
      }
   }
   // Reached in the same call as state 1, so the new level is built before this frame is drawn.
   if (statusflag==2) {
      createlevel();
      introflag2=false;
      statusflag=0;
   }
   if (statusflag==3) {
      lifelost();
   }


   // Starts a new game from the intro: the music stops, score and counters reset, and state 2
   // builds the first level on the next call.
   if (statusflag==10) {

      if (intromusicflag) {
         if (sound==1) { intro.stop(); }
         intromusicflag=false;
      }
      bonusmusicflag=false;
      niveau=0;
      score=0;
      lives=3;
      statusflag=2;
      bonuscount=0;
   }
   // The intro cursor and page timers are reset on every game-over frame, so the intro starts
   // typing from its first character when the player returns.
   if (statusflag==11) {
      gameover();
      cursorofs=0;cursortimer=thetimer;
      introcursortimer=thetimer;
   }
   if (statusflag==20) {
      if (!intromusicflag) {
         intromusicflag=true;
         if (sound==1) { intro.loop(); }
      }
      intro();
   }
   if (statusflag==30) {
      if (!bonusmusicflag) {
         bonusmusicflag=true;
         if (sound==1) { intro.loop(); }
      }
      bonusscreen();
   }

   // Every state ends by converting `screen` into the output buffer, so drawing in any state must
   // be done before this point.
   makescreen();


}

/**
 * Calls paint directly, which skips the AWT default of clearing the component before each repaint.
 */
public void update(Graphics g) {
    paint(g);
}

      public void paint(Graphics g) {


      // Statusflag starts at 200, as in init. All loading runs inside this paint on the event thread,
      // then the intro (20) begins. Game ticks only advance through paint calling moveall.
      if (statusflag>=100) {

         // The loading screen paints three dark vertical bands sized for the chosen output mode
         // behind the status text.
         if (size==0 || size==3) {
                g.setColor(colorback); g.fillRect(0,0,440,512);
                g.setColor(colorback2); g.fillRect(15,0,190,512);
                g.setColor(colorback3); g.fillRect(20,0,180,512);
         }

         if (size==1) {
                g.setColor(colorback); g.fillRect(0,0,220,256);
                g.setColor(colorback2); g.fillRect(15,0,190,256);
                g.setColor(colorback3); g.fillRect(20,0,180,256);
         }

         if (size==2 || size==4) {
                g.setColor(colorback); g.fillRect(0,0,660,768);
                g.setColor(colorback2); g.fillRect(15,0,190,768);
                g.setColor(colorback3); g.fillRect(20,0,180,768);
         }


         g.setColor(Color.yellow);
         t=(100-(statusflag-100));
         g.drawString("---- PLOPNOID IS LOADING ! ----",25,25);
         g.setColor(Color.white);
         g.drawString("downloading about 300KB of data",25,45);
         g.drawString("-------------------------------",25,65);
         g.drawString("Loading main graphics...",25,85);
         // Each loader blocks this paint call until its data is read, so the messages appear in
         // order as the stages start.
         loadgfx();
         g.drawString("Loading additional graphics...",25,100);
         loadtex();
         g.drawString("Loading textures...",25,115);
         calctun();
         g.drawString("Loading levels...",25,130);
         loadlevels();
         g.drawString("Loading sounds...",25,145);
         loadsounds();
         g.drawString("Starting the game...",25,160);
         // Switching to state 20 and returning means the first frame after loading is drawn by the
         // next paint call, as the intro.
         statusflag=20;
         return;

      }

      // timerdif is the real time in milliseconds since the previous paint; moveball multiplies
      // ball speeds by it.
      stimer=(int)System.currentTimeMillis();
      timerdif=stimer-oldtimer;
      oldtimer=stimer;
      moveall();

      // A new image is built from screen2 on every frame, with a scanline width equal to the
      // output width.
      offScreenImage=createImage(new MemoryImageSource(winwidth,winheight,screen2,0,winwidth));
      if (size==0) { g.drawImage(offScreenImage,0,0,this); }
      if (size==1) { g.drawImage(offScreenImage,0,0,this); }
      if (size==2) { g.drawImage(offScreenImage,0,0,this); }
      // Sizes 3 and 4 were rendered at 220x256 and are stretched here to two or three times that
      // size.
      if (size==3) { g.drawImage(offScreenImage,0,0,440,512,this); }
      if (size==4) { g.drawImage(offScreenImage,0,0,660,768,this); }

      // Counted per painted frame; run copies it to fpsval once per second for the debug display.
      fpscount++;

      if (debugflag) {
         g.setColor(Color.white);
         g.drawString("*** DEBUG INFO ******************************************************",6,30);
         g.drawString("anim_cnt= "+anim_count,6,42);
         g.drawString("thetimer= "+thetimer,6,54);
         g.drawString("tmr_= "+timer,6,66);
         g.drawString("tmrb= "+timerb,6,78);
         t=timer-timerb;
         g.drawString("tmr-tmrb="+t,6,90);
         g.drawString("frames/sec= "+fpsval+"fps",114,42);
         g.drawString("fps anim= "+fpsanimval+"fps",114,54);

         if (jerkyflag) {
            g.drawString("smoothmode= OFF",114,66);
         }
         else {
            g.drawString("smoothmode= ON",114,66);
         }

         g.drawString("timerdif= "+timerdif,114,78);

      }


      }

/**
 * Reads the 320x400 sprite sheet into tex1. After a 17-byte skip, each pixel takes four bytes; the
 * first is skipped and the next three become the blue, green and red channels of an opaque ARGB
 * int.
 */
public void loadgfx () {

 try {

               URL u;
               u=getClass().getResource("gfx.dat");
               URLConnection plopconn;
               plopconn=u.openConnection();
               plopconn.connect();
               InputStream plopinput=plopconn.getInputStream();
               BufferedInputStream plopbuffer=new BufferedInputStream(plopinput,512018);
               DataInputStream plopstream=new DataInputStream(plopbuffer);
               // Rows are filled from the last one upward: after writing a row of 320 pixels,
               // index steps back two rows, so the first row in the file lands at the bottom.
               index=320*399;
               plopstream.skip(17);
               for (int n=0;n<400;n++) {
                  for (int m=0;m<320;m++) {
                     plopstream.skip(1); // skip one byte per 32-bit pixel
                     cha=plopstream.readUnsignedByte();
                     chb=plopstream.readUnsignedByte();
                     chc=plopstream.readUnsignedByte();
                     valpix=(cha&0xFF)|((chb&0xFF)<<8)|((chc&0xFF)<<16)|0xFF000000;
                     tex1[index++]=valpix;
                  }
                  index-=2*320;
               }

   plopstream.close();
 } catch (IOException e) { System.out.println(e); }

} // end of LOADGFX


/**
 * Reads the 256x256 tunnel texture in the same pixel format and row order as loadgfx, writing
 * every pixel into both halves of tex2.
 */
public void loadtex () {

 try {

               URL u=getClass().getResource("plop.dat");
               URLConnection plopconn;
               plopconn=u.openConnection();
               plopconn.connect();
               InputStream plopinput=plopconn.getInputStream();
               BufferedInputStream plopbuffer=new BufferedInputStream(plopinput,256*256*4+18);
               DataInputStream plopstream=new DataInputStream(plopbuffer);
               index=255*256;
               plopstream.skip(17);
               for (int n=0;n<256;n++) {
                  for (int m=0;m<256;m++) {
                     plopstream.skip(1); // skip one byte per 32-bit pixel
                     cha=plopstream.readUnsignedByte();
                     chb=plopstream.readUnsignedByte();
                     chc=plopstream.readUnsignedByte();
                     valpix=(cha&0xFF)|((chb&0xFF)<<8)|((chc&0xFF)<<16)|0xFF000000;
                     tex2[65536+index]=valpix;
                     tex2[index++]=valpix;
                  }
                  index-=2*256;
               }

  plopstream.close();

 } catch (IOException e) { System.out.println(e); }


} // END OF LOAD TEX


 /**
  * Builds two tables that give, for every screen pixel, a texture offset whose low byte comes from
  * the distance to the centre and whose high byte comes from the angle. For example, the centre
  * pixel (110,128) gets offset 0, and pixel (111,128) gets (int)(40*256*atan(1)) & 0xFF = 106 with
  * an angle byte of 256 & 0xFF = 0, so offset 106.
  */
 public void calctun () {
 index=0;
      for (int n=0;n<height;n++) {
         for (int m=0;m<width;m++) {
            cc=m-(width/2);dd=n-(height/2);aa=40*(256*Math.atan(Math.sqrt(cc*cc+dd*dd)));
            // atan2 spans -pi to pi, so this term spans -512 to 512 and wraps the texture around
            // the centre twice; the second table uses 3 instead and wraps it three times.
            bb=2*(256*Math.atan2(cc,dd))/Math.PI;
            buff2[index]=((int)aa&0xFF)+256*((int)bb&0xFF);index++;
         }
      }

      index=0;
      for (int n=0;n<height;n++) {
         for (int m=0;m<width;m++) {
            cc=m-(width/2);dd=n-(height/2);aa=27.2*(256*Math.atan(Math.sqrt(cc*cc+dd*dd)));
            bb=3*(256*Math.atan2(cc,dd))/Math.PI;
            buff2b[index]=((int)aa&0xFF)+256*((int)bb&0xFF);index++;
         }
      }



 } // END OF CALC TUN


/**
 * Fetches every clip relative to the applet's code base; getAudioClip returns a clip object even
 * before the data is needed.
 */
public void loadsounds () {

intro=getAudioClip(getCodeBase(),"intro.au");

// sound effects
shotsound=getAudioClip(getCodeBase(),"fire1.au");               // shot
raqsound=getAudioClip(getCodeBase(),"raq1.au");                 // swish raquette / balle
hardhitsound=getAudioClip(getCodeBase(),"hit1.au");             // hard brick hit
breaksound=getAudioClip(getCodeBase(),"hit2.au");               // explosion brique
catchsound=getAudioClip(getCodeBase(),"cap1.au");               // capture bonus
enlargesound=getAudioClip(getCodeBase(),"enl1.au");             // enlarge bonus
bombsound=getAudioClip(getCodeBase(),"bomb1.au");               // balle feu/destruction raquette
shrinksound=getAudioClip(getCodeBase(),"red1.au");              // paddle shrink
powersound=getAudioClip(getCodeBase(),"pow1.au");               // powerball / megafire
earthquakesound=getAudioClip(getCodeBase(),"earth1.au");        // earthquake
splitsound=getAudioClip(getCodeBase(),"mul1.au");               // split ball
multiballsound=getAudioClip(getCodeBase(),"mul2.au");           // multiball
warpsound=getAudioClip(getCodeBase(),"warp1.au");               // warp effect
lifesound=getAudioClip(getCodeBase(),"life1.au");               // extra life effect
slowsound=getAudioClip(getCodeBase(),"slow1.au");               // slowdown effect
wallsound=getAudioClip(getCodeBase(),"wall1.au");               // wall collision
lostsound=getAudioClip(getCodeBase(),"lost1.au");               // lost an extra life effect
monstersound=getAudioClip(getCodeBase(),"monster1.au");         // monster killed effect
lasersound=getAudioClip(getCodeBase(),"mech1.au");              // laser / megafire effect
raqhitsound=getAudioClip(getCodeBase(),"raqhit1.au");           // paddle hit effect
coinsound=getAudioClip(getCodeBase(),"bon1.au");                // bonus grabbed


// With sound on, every effect clip is played and stopped once straight after loading.
if (sound==1) {
shotsound.play();shotsound.stop();

raqsound.play();raqsound.stop();
hardhitsound.play();hardhitsound.stop();
breaksound.play();breaksound.stop();
catchsound.play();catchsound.stop();
enlargesound.play();enlargesound.stop();
bombsound.play();bombsound.stop();
shrinksound.play();shrinksound.stop();
powersound.play();powersound.stop();
earthquakesound.play();earthquakesound.stop();
splitsound.play();splitsound.stop();
multiballsound.play();multiballsound.stop();
warpsound.play();warpsound.stop();
lifesound.play();lifesound.stop();
slowsound.play();slowsound.stop();
wallsound.play();wallsound.stop();
lostsound.play();lostsound.stop();
monstersound.play();monstersound.stop();
lasersound.play();lasersound.stop();
raqhitsound.play();raqhitsound.stop();
coinsound.play();coinsound.stop();

}

} // END OF loadsounds



/**
 * Moves each active ball for one frame in 20 substeps and handles walls, the paddle, bricks,
 * capture, monsters and the boss. Each ball is copied into the ball* fields, processed, and
 * written back, so the helpers that read those fields (convtoangle, convtocoord, colbrique) act on
 * the current ball.
 */
public void moveball() {


for (int n=0;n<20;n++) {
if (bbstatus[n]!=-1) {

    ballx=bbx[n];
    bally=bby[n];
    ballspeedx=bbspeedx[n];
    ballspeedy=bbspeedy[n];
    ballaccel=bbaccel[n];
    ballstatus=bbstatus[n];
    balltype=bbtype[n];
    ballstickx=bbstickx[n];
    ballcaptimer=bbcaptimer[n];

    // A powerball sets coltype so that colbrique breaks any brick it touches; coltype is reset to
    // -1 after each ball.
    if (balltype==1) { coltype=1; }

    // faster or slower ball acceleration
	    ballspeedx=ballspeedx*ballaccel;
	    ballspeedy=ballspeedy*ballaccel;
	    if (ballspeedx>1) { ballspeedx=1; }
	    if (ballspeedx<-1) { ballspeedx=-1; }
	    if (ballspeedy>1) { ballspeedy=1; }
	    if (ballspeedy<-1) { ballspeedy=-1; }


		// Each substep moves 1/20 of the frame's distance. For example, at ballspeedx 0.1 and
		// timerdif 20 ms, each substep moves 0.1 pixel and the frame moves 2 pixels, which keeps a
		// fast ball from skipping through an 8-pixel brick.
		for (int substep=0;substep<20;substep++) {

        	// Only a free ball moves; a caught ball is placed on the paddle at its stored offset
        	// instead.
        	if (ballstickx==-1000) {


		    oldbx=ballx;
		    oldby=bally;

		    ballx+=(float)(0.05*ballspeedx*(timerdif));
		    bally+=(float)(0.05*ballspeedy*(timerdif));

		    // wall collision check
	      collision=false;
	      // A hit on the top wall bounces and sets collision, which later moves the ball back to
	      // where it was before this substep.
	      if (bally<0) { ballspeedy=-ballspeedy;collision=true;if(sound==1){wallsound.play();} }
	      if (bally>249) { collision=true;ballstatus=-1; }  // die here
	      // The paddle bounce needs a live paddle, no wall hit in this substep, a falling ball,
	      // the ball's bottom edge (bally+6) within rows raqy to raqy+3, and the ball centre
	      // (ballx+3) strictly inside the paddle's span.
	      if (!deathflag) {
	      	if (!collision) {
	      		if (ballspeedy>0) {
	      			if ((int)(bally+6)>=raqy) {
	      				if ((int)(bally+6)<=raqy+3) {
	      					if ((ballx+3)>raqx) {
	      						if ((ballx+3)<raqx+raqsize) {
				    				ballspeedy=-ballspeedy;

// ball angle correction depending on where the ball hits the outer thirds of the paddle

// +++++ PORTION [1] ANALYSIS +++++
								if ((ballx+3)>raqx) {
									if ((ballx+3)<(raqx)+(raqsize/3)) {
										if ((ballx+3)<(raqx+(raqsize/6))) {
											// SECTEUR OUTER [1]
											if (ballspeedx<0) {
												// After the flip the ball rises, so bangle is in
												// -pi..0. Subtracting turns it left and adding turns
												// it right.
												if (-ballspeedy>-ballspeedx) {
													convtoangle();
													bangle=bangle-Math.PI/6;
													bspeed=bspeed*1.02;
													convtocoord();
												}
											}
											else {
												if (-ballspeedy>ballspeedx) {
													// SECTEUR INNER [1]
													convtoangle();
													bangle=bangle-(Math.PI/6*2);
													convtocoord();
												}
												else {
													// SECTEUR AVG [1]
													ballspeedx=-ballspeedx;
												}
											}
										}
										else {
											// SECTEUR MID [1]
											if (ballspeedx<0) {
												if (-ballspeedy>-ballspeedx) {
													// [1] MID OUTER
													convtoangle();
													bangle=bangle-Math.PI/12;
													convtocoord();
												}
											}
											else {
												if (-ballspeedy>ballspeedx) {
													// [1] MID AVG
													ballspeedx=-ballspeedx;
												}
												else {
													// [1] MID AVG OUTER
													convtoangle();
													bangle=bangle-Math.PI/6;
													convtocoord();
												}
											}

										}
									}
								}


// +++++ PORTION [2] ANALYSIS +++++
								if ((ballx+3)<raqx+raqsize) {
									if ((ballx+3)>(raqx+raqsize)-(raqsize/3)) {
										if ((ballx+3)>(raqx+raqsize-(raqsize/6))) {
											// SECTEUR OUTER [2]
											if (ballspeedx>0) {
												if (-ballspeedy>ballspeedx) {
													convtoangle();
													bangle=bangle+Math.PI/6;
													bspeed=bspeed*1.02;
													convtocoord();
												}
											}
											else {
												if (-ballspeedy>-ballspeedx) {
													// SECTEUR INNER [2]
													convtoangle();
													bangle=bangle+(Math.PI/6*2);
													convtocoord();
												}
												else {
													// SECTEUR AVG [2]
													ballspeedx=-ballspeedx;
												}
											}
										}
										else {
											// SECTEUR MID [2]
											if (ballspeedx>0) {
												if (-ballspeedy>ballspeedx) {
													// [2] MID OUTER
													convtoangle();
													bangle=bangle+Math.PI/12;
													convtocoord();
												}
											}
											else {
												if (-ballspeedy>-ballspeedx) {
													// [2] MID AVG
													ballspeedx=-ballspeedx;
												}
												else {
													// [2] MID AVG OUTER
													convtoangle();
													bangle=bangle+Math.PI/6;
													convtocoord();
												}
											}

										}
									}
								}

				    			// Marking the paddle hit as a collision moves the ball back to its
				    			// pre-substep position, so it does not stay overlapping the
				    			// paddle.
				    			collision=true;if(sound==1){raqsound.play();}
				    		}
				    	}
				    }
				}
	      	}
	      }
	      }
	      // The side walls are at 0 and 214 (220 minus the 6-pixel ball). Below row 232 a bounce
	      // also turns the ball by a small fixed angle.
	      if (ballx<0) { ballspeedx=-ballspeedx;if(bally>232){convtoangle();bangle=bangle+0.03;convtocoord();};collision=true;if(sound==1){wallsound.play();} }
	      if (ballx>214) { ballspeedx=-ballspeedx;collision=true;if(bally>232){convtoangle();bangle=bangle+0.02;convtocoord();};if(sound==1){wallsound.play();} }


		// brick collision check
	      oldspeedx=ballspeedx;
	      oldspeedy=ballspeedy;
      	// Bricks are tested only above row 204, so the cell index stays within the grid's rows.
      	if (bally<204) {


	      	// For each direction the ball probes the middle of its leading vertical edge for an x
	      	// bounce and the middle of its leading horizontal edge for a y bounce. For example, a
	      	// ball at (45.5,30) moving up and left probes cell 2+4*11=46 on the left and cell
	      	// 2+3*11=35 on top. Codes 0 to 155 count as solid; the breaking-animation codes 0x9C
	      	// and up are passed through.
	      	if ((ballspeedx<0)&&(ballspeedy<0)) {
		      brx=((int)ballx)/20;
		      bry=((int)(bally+3))>>3;
	    		   if ((level [brx+(bry*11)])>=0) {
	    		   if ((level [brx+(bry*11)])<156) { ballspeedx=-ballspeedx;colbrique(brx+(bry*11)); }}
		      brx=((int)(ballx+3))/20;
		      bry=((int)bally)>>3;
	    		   if ((level [brx+(bry*11)])>=0) {
	    		   if ((level [brx+(bry*11)])<156) { ballspeedy=-ballspeedy;colbrique(brx+(bry*11));}}
		   }

	      	if ((ballspeedx>=0)&&(ballspeedy>=0)) {
		      brx=((int)(ballx+6))/20;
		      bry=((int)(bally+3))>>3;
	    		   if ((level [brx+(bry*11)])>=0) {
	    		   if ((level [brx+(bry*11)])<156) { ballspeedx=-ballspeedx;colbrique(brx+(bry*11)); }}
		      brx=((int)(ballx+3))/20;
		      bry=((int)(bally+6))>>3;
	    		   if ((level [brx+(bry*11)])>=0) {
	    		   if ((level [brx+(bry*11)])<156) { ballspeedy=-ballspeedy;colbrique(brx+(bry*11));}}
		   }

	      	if ((ballspeedx<0)&&(ballspeedy>=0)) {
		      brx=((int)ballx)/20;
		      bry=((int)(bally+3))>>3;
	    		   if ((level [brx+(bry*11)])>=0) {
	    		   if ((level [brx+(bry*11)])<156) { ballspeedx=-ballspeedx;colbrique(brx+(bry*11)); }}
		      brx=((int)(ballx+3))/20;
		      bry=((int)(bally+6))>>3;
	    		   if ((level [brx+(bry*11)])>=0) {
	    		   if ((level [brx+(bry*11)])<156) { ballspeedy=-ballspeedy;colbrique(brx+(bry*11));}}
		   }

	      	if ((ballspeedx>=0)&&(ballspeedy<0)) {
		      brx=((int)(ballx+6))/20;
		      bry=((int)(bally+3))>>3;
	    		   if ((level [brx+(bry*11)])>=0) {
	    		   if ((level [brx+(bry*11)])<156) { ballspeedx=-ballspeedx;colbrique(brx+(bry*11)); }}
		      brx=((int)(ballx+3))/20;
		      bry=((int)(bally))>>3;
	    		   if ((level [brx+(bry*11)])>=0) {
	    		   if ((level [brx+(bry*11)])<156) { ballspeedy=-ballspeedy;colbrique(brx+(bry*11));}}
		   }
         }

	   // player paddle capture check
	   if (ballstatus!=-1) {
	      // A ball just bounced upward near the paddle is caught when it was armed (status 1). It
	      // stores its offset from the paddle and the capture time, and status 2 makes it stick.
	      // Otherwise, a catch paddle arms the ball again, so every return can be caught.
	      if (((bally+8)>=raqy)&&(ballspeedy<0)) {
    		if (((ballx+3)>raqx)) { if ((ballx+3)<raqx+raqsize) {
    		if (ballstatus==1) { ballstickx=(int)ballx-raqx;ballcaptimer=thetimer;ballstatus=2; } } }
         }
         else {if (raqtype==2) { ballstatus=1; }}
	   }


	   // Any collision in this substep, including a brick hit flagged by colbrique, puts the ball
	   // back where it started the substep; the next substep moves it with the new speed.
	   if (collision) { ballx=oldbx;bally=oldby; }
	   // A powerball restores the pre-brick speed, so it goes on through the bricks it breaks.
	   if (balltype==1) { ballspeedx=oldspeedx;ballspeedy=oldspeedy; }

   } else { bally=raqy-6;ballx=raqx+ballstickx; }


   } // END COLLISION DETECTION
   // A caught ball launches by itself 100 ticks (2 seconds) after capture if it is not released
   // sooner by a click.
   if ((thetimer-ballcaptimer)>100) { ballstickx=-1000;}
	   // A ball whose corner falls inside a monster's 20x20 inner box kills it for 25 points. It
	   // then reflects x with chance 17/20, y with chance 8/20, and swaps the axes with chance
	   // 8/20.
	   for (int l=0;l<3;l++) {
	   	if (monstres[l*6]==1) {
	    	if (ballx>(monstres[l*6+1]+2)) { if (ballx<(monstres[l*6+1]+22)) {
	    	if (bally>(monstres[l*6+2]+2)) { if (bally<(monstres[l*6+2]+22)) {
	         monstres[l*6]=0;
	         score+=25;
	         spawntimer=thetimer;if(sound==1){monstersound.play();}
	         		t=r.nextInt();
         		t=Math.abs(t)%20;
         		if (t<17) { ballspeedx=-ballspeedx; }
         		t=r.nextInt();
         		t=Math.abs(t)%20;
         		if (t<8) { ballspeedy=-ballspeedy; }
         		t=r.nextInt();
         		t=Math.abs(t)%20;
         		if (t<8) { float tmp=ballspeedy;ballspeedy=ballspeedx;ballspeedx=tmp; }
      			// Converting to polar form and back snaps any near-horizontal result from the
      			// random reflection to at least pi/8 from horizontal.
      			convtoangle();
      			convtocoord();
	        } } } }
	   	}
	   }
         // BOSS COLLISION
  		if (bosslevel) {
  		// The boss uses the same leading-edge probes as the bricks, but tests them against the
  		// boss box through colboss.
  		v=0;

  		if (ballspeedx<0) { if (ballspeedy<0) {
		   colbossflag=false; colboss(ballx,bally+3); if (colbossflag) { ballspeedx=-ballspeedx;  }
		   colbossflag=false; colboss(ballx+3,bally); if (colbossflag) { ballspeedy=-ballspeedy;  }
        }}
	  	if ((ballspeedx>=0)&&(ballspeedy>=0)) {
		   colbossflag=false; colboss(ballx+6,bally+3); if (colbossflag) { ballspeedx=-ballspeedx;  }
		   colbossflag=false; colboss(ballx+3,bally+6); if (colbossflag) { ballspeedy=-ballspeedy;  }
	   	}
	  	if ((ballspeedx<0)&&(ballspeedy>=0)) {
		   colbossflag=false; colboss(ballx,bally+3); if (colbossflag) { ballspeedx=-ballspeedx;  }
		   colbossflag=false; colboss(ballx+3,bally+6); if (colbossflag) { ballspeedy=-ballspeedy;  }
	   	}
	  	if ((ballspeedx>=0)&&(ballspeedy<0)) {
		   colbossflag=false; colboss(ballx+6,bally+3); if (colbossflag) { ballspeedx=-ballspeedx;  }
		   colbossflag=false; colboss(ballx+3,bally); if (colbossflag) { ballspeedy=-ballspeedy;  }
	   	}
   		}

   		// bosshit is 5 only in the frame of a hit, because animsframe counts it down once per
   		// frame, so the hit sounds play once.
   		if (bosshit==5) {
   		if (sound==1) { raqsound.play(); }
   		if (sound==1) { monstersound.play(); }
   		if (sound==1) { raqhitsound.play(); }}

   // Writes the working ball back to its slot; the next slot then overwrites the ball* fields.
   bbx[n]=ballx;bby[n]=bally;bbspeedx[n]=ballspeedx;bbspeedy[n]=ballspeedy;bbaccel[n]=ballaccel;
   bbstatus[n]=ballstatus;bbtype[n]=balltype;bbstickx[n]=ballstickx;bbcaptimer[n]=ballcaptimer;

   // Clears the powerball marker so that colbrique calls from shots or explosions break bricks
   // normally.
   coltype=-1;
}
} // END FOR n=0 TO 20 LOOP

} // END MOVEBALL() ENTRYPOINT


/**
 * Tests each falling item against the paddle. Since anims already removed items past row 247, the
 * catch window is y 238 to 247 with an x overlap of the 20-pixel item. A caught item always scores
 * 100 and frees its slot, but its effect applies only while the paddle is alive.
 */
public void bonusraq() {
for (int a=0;a<10;a++) {
      	if (bonus[a*3]!=0) {
      		if (bonus[a*3+2]>(raqy-8)) {
      		if ((bonus[a*3+1]+20)>raqx) {
      		if (bonus[a*3+1]<(raqx+raqsize+1)) {
      			if (!deathflag) {
  				applybonus(bonus[a*3]);
  			}
          		bonus[a*3]=0;score+=100;
        	}}}}
}
}  // procedure bonusraq

/**
 * Sets colbossflag when the point lies in the 48x46 boss box. Each hit removes 100 life, so the
 * 1000-life first boss takes 10 hits. The hit also starts the 5-frame white flash and scores 100.
 */
public void colboss (float x, float y) {
	if (bosslife>0) {
    	if (x>=bossx) { if (x<(bossx+48)) {
    		if (y>=bossy) { if (y<(bossy+46)) {
    		colbossflag=true; bosslife-=100; bosshit=5; score+=100; } } } }
}
}


/**
 * Draws a full game frame into `screen`: bricks, balls, paddle, monsters, boss, top line, falling
 * items, shots, the background fill, and the overlay texts. In high quality, 0 means an empty
 * pixel and 1 means an empty pixel in shadow; the final pass turns both into background.
 */
public void affichage () {


// Low quality clears to a solid dark colour, so no shadow marks are placed and the background pass
// is skipped.
if (lowqual) {
   for (int l=0;l<width*height;l++) {
      screen[l]=0xFF16161A;
   }
} else {
   for (int l=0;l<width*height;l++) {
      screen[l]=0x0;
   }
}

// level drawing engine
index=0;
bindex=0;
// The grid is 30 rows by 11 cells of 20x8 pixels. Codes 0 to 0xAF are drawn, the high nibble
// selecting a sheet row of 8 pixels and the low nibble a 20-pixel column; for example, code 0x9C
// reads from tex1 offset 12*20 + 9*2560 = 23280.
for (int l=0;l<30;l++) {
  for (int m=0;m<11;m++) {
	if ((level [bindex])>=0) {
      if ((level [bindex])<=0xAF) {
          index2=index;
          t=level[bindex]>>4;
          u=level[bindex]-(t<<4);
          index3=(u*20)+(t*(256*10));
          		if (lowqual) {
		          for (int n=0;n<8;n++) {
		             for (int o=0;o<20;o++) {
		                screen[index2++]=tex1[index3++];
		             }
		             index2+=width-20;index3+=320-20;
		          }
		          } else {
		          for (int n=0;n<8;n++) {
		             for (int o=0;o<20;o++) {
		                screen[index2++]=tex1[index3++];
   		             // index2 has already advanced, so a brick's shadow mark lands 7 rows down and
   		             // 8 columns right of the pixel just copied.
   		             if (screen[index2+(220*7)+7]==0) { screen[index2+(220*7)+7]=1; }
		             }
		             index2+=width-20;index3+=320-20;
		          }
          		}
      }}
   bindex++;
   index+=20;
}
// After 11 cells the index has moved one pixel row; adding 7 more rows moves to the top of the
// next brick row.
index+=7*width;
}

// draw balls
if (!endflag)  {
// The ball sprite is a 6x6 block at sheet row 113, shifted 6 pixels for a powerball and 12 for a
// bomb ball.
for (int n=0;n<20;n++) {
  if (bbstatus[n]!=-1) {
    ballx=bbx[n];
    bally=bby[n];
    ballspeedx=bbspeedx[n];
    ballspeedy=bbspeedy[n];
    ballaccel=bbaccel[n];
    ballstatus=bbstatus[n];
    balltype=bbtype[n];
    ballstickx=bbstickx[n];
    ballcaptimer=bbcaptimer[n];
    // draw the ball here
        index=((int)ballx)+((int)(bally))*width;
        index2=113*320;    //  normal ball
        if (balltype==1) { index2=113*320+6; }
        if (balltype==2) { index2=113*320+12; }
        if (lowqual) {
	        copyblock(6,6,index2,index);
        } else {
	        copyblockshade(6,6,index2,index);
        }

	bbx[n]=ballx;bby[n]=bally;bbspeedx[n]=ballspeedx;bbspeedy[n]=ballspeedy;bbaccel[n]=ballaccel;
	bbstatus[n]=ballstatus;bbtype[n]=balltype;bbstickx[n]=ballstickx;bbcaptimer[n]=ballcaptimer;

}}}

// The paddle is a 14-pixel left cap, up to four 15-pixel middle pieces while raqsize-28 stays
// positive, and a 14-pixel right cap. Size 43 gives 14+15+14, size 28 gives only the caps, and
// size 88 uses four middle pieces.
if (!deathflag) {

// draw paddle
        index=raqx+(raqy*width);
        index2=80*320;    //  normal ship
        if (raqtype==1) { index2=80*320+43; }
        if (raqtype==2) { index2=80*320+86; }

        if (lowqual) {
        copyblock(14,7,index2,index);
        } else {
        copyblockshade(14,7,index2,index);
        }

        // Every middle piece reuses the same source, and the source then steps once past it, so
        // the right cap is read from a fixed place whatever the paddle length.
        index2+=14;index+=14;
        int i=raqsize-28;
        for (int l2=0;l2<4;l2++) {
        if (i>0) {
        if (lowqual) {
        copyblock(15,7,index2,index);
        } else {
        copyblockshade(15,7,index2,index);
        }
        index+=15;i-=15;
        }
        }
        index2+=15;

        if (lowqual) {
        copyblock(14,7,index2,index);
        } else {
        copyblockshade(14,7,index2,index);
        }

}

// monstres draw
for (int n=0;n<3;n++) {
	 // Each monster plays a 16-frame loop driven by thetimer/4 and offset by 5 frames per monster,
	 // with monster 1 running backward. Frames 0 to 12 sit in one sheet row and 13 to 15 in the
	 // next, 23 pixels apart.
	 if (monstres[n*6]==1) {
    	t=(((Math.abs(thetimer)>>2)+(n*5))%16);
    	if (n==1) {
    	t=(Math.abs((-thetimer>>2)-(n*5))%16);
    	}
		if (t<=12) {
		index2=(352*320)+(23*t);
		} else {
		index2=(375*320)+(23*(t-13));
		}
		index=(monstres[(n*6)+1])+(monstres[(n*6)+2]*220);

		        if (lowqual) {
		        copyblock(23,23,index2,index);
		        } else {
		        copyblockshade(23,23,index2,index);
		        }

}}

// The boss sprite depends on the level. While bosshit counts down after a hit, the same shape is
// drawn as a white silhouette.
if (bosslevel) {
if (bosslife>0) {
	index=bossx+(220*bossy);
	index2=62672;
	if (niveau==19) { index2=47952; }
	if (niveau==29) { index2=47904; }
	if (niveau==39) { index2=62624; }
	if (niveau==49) { index2=62576; }
	if (bosshit==0) {
	if (lowqual) {
		copyblock(48,46,index2,index);
	} else {
		copyblockshade(48,46,index2,index);
	}} else {
	if (lowqual) {
		copyblockwhite(48,46,index2,index);
	} else {
		copyblockshadewhite(48,46,index2,index);
	}
	}
}}

afftopline();

// bonuses draw
for (int n=0;n<10;n++) {
   	// An item's sprite sits at sheet row 87, 20 pixels per type, and types above 16 use a row 7
   	// pixels lower. Coins (type 100) cycle through four frames as 0,1,2,3,2,1 in thetimer/4, and
   	// the malus item (21) shows white for 2 of every 8 phases.
   	if (bonus[n*3]!=0) {
      		index=bonus[(n*3)+1]+(bonus[(n*3)+2]*220);
                index2=(87*320)+(bonus[n*3]*20)-20;
                if (bonus[n*3]>16) {
                index2+=(7*320);
                }
                if (bonus[n*3]==100) {
                t=(Math.abs(thetimer)>>2)%6;
                if (t==0) { index2=(103*320)+60; }
                if ((t==1)||(t==5)) { index2=(103*320)+80; }
                if ((t==2)||(t==4)) { index2=(103*320)+100; }
                if (t==3) { index2=(103*320)+120; }
                }
                if (bonus[n*3]==21) {
                t=(Math.abs(thetimer)>>2)%8;
                if (t<=1) {
                if (lowqual) {
                copyblockwhite(20,8,index2,index);
                } else {
                copyblockshadewhite(20,8,index2,index);
                }
                } else {
                if (lowqual) {
                copyblock(20,8,index2,index);
                } else {
                copyblockshade(20,8,index2,index);
                }}
                } else {
                if (lowqual) {
                copyblock(20,8,index2,index);
                } else {
                copyblockshade(20,8,index2,index);
                }
                }

   }
}
// The bonus text blinks in 4 of every 8 ticks and is centred at 6 pixels per character; for
// example, "BOMB" starts at column 110-12 = 98 of row 134.
if (((thetimer%8)<=3)&&(showbonus)) {
	 index=(110-(6*(bonustext.length()>>1)))+(220*134);
	 affstring(bonustext,index);
}

// Each kind of shot is a small sprite copied with no shadow; boss shots take their look from the
// boss level.
for (int n=0;n<20;n++) {
  if (megafireshots[n+n]!=0) {
  	index=megafireshots[n+n]+(220*megafireshots[(n+n)+1]);
	index2=(105*320)+5;
        copyblock(4,8,index2,index);
}}

for (int n=0;n<20;n++) {
  if (returnedshots[n+n]!=0) {
  	index=returnedshots[n+n]+(220*returnedshots[(n+n)+1]);
	index2=(105*320)+24;
        copyblock(4,8,index2,index);
}}

for (int n=0;n<20;n++) {
  if (bossshots[n+n]!=0) {
  	index=bossshots[n+n]+(220*bossshots[(n+n)+1]);
	index2=(103*320)+9;
	if (niveau==19) { index2=(103*320)+14; }
	if (niveau==29) { index2=(103*320)+19; }
	if (niveau==39) { index2=(103*320)+9; }
	if (niveau==49) { index2=(103*320)+14; }
        copyblock(5,10,index2,index);
}}


for (int n=0;n<20;n++) {
  if (lasershots[n+n]!=0) {
  	index=lasershots[n+n]+(220*lasershots[(n+n)+1]);
	index2=(105*320)+1;
        copyblock(4,8,index2,index);
}}


// fill empty pixels with the background, shadow pixels darker
if (!lowqual) {
// The fill covers three areas: the left 10 columns, the top 10 rows, and the rest. Only in the
// main area do shadow marks become background darkened by 8 per channel, since generate_back has
// already darkened the two border strips.
index=0;
for (int n=0;n<256;n++) {
	 for (int n2=0;n2<10;n2++) {
		 if (screen[index]==0) { screen[index]=background[index]; }
		 if (screen[index]==1) { screen[index]=background[index]; }
		 index++;
	 }
    index+=210;
}
index=10;
for (int n=0;n<10;n++) {
	 for (int n2=0;n2<210;n2++) {
		 if (screen[index]==0) { screen[index]=background[index]; }
		 if (screen[index]==1) { screen[index]=background[index]; }
		 index++;
	 }
    index+=10;
}
index=2210;
for (int n=0;n<246;n++) {
	 for (int n2=0;n2<210;n2++) {
		 if (screen[index]==0) { screen[index]=background[index]; }
		 if (screen[index]==1) { screen[index]=background[index]-(8*65536)-(8*256)-8; }
		 index++;
	 }
    index+=10;
}
}


// Shown during the wait after the boss dies, blinking 7 of every 12 ticks.
if (endflag) {
    if (bosslevel) {
    if ((thetimer%12)<=6) {
	    index=(220*134)+41;
      	affstring("BOSS HAS BEEN DEFEATED!",index);
}}}

// Outside a boss level, the get-ready frame draws a shape three times in a dark colour at 3-pixel
// offsets that rotate with aa. It then draws the level label with two digits, and "GET READY!"
// blinking on top.
if (showgetready) {
if (!pauseflag) {
if (!bosslevel) {
	t=(int)(3*Math.cos(aa))+(220*(int)(3*Math.sin(aa)));
	index=24056+t;
	index2=98126;
	for (int n=0;n<38;n++) {
	   for (int n2=0;n2<68;n2++) {
	      if (tex1[index2++]!=0xff000000) { screen[index]=0xFF202028; }
	      index++;
	   }
	   index+=220-68;
	   index2+=320-68;
	}
	t=(int)(3*Math.cos(-aa-1.0367255745000001))+(220*(int)(3*Math.sin(aa+1.0367255745000001)));
	index=24056+t;
	index2=98126;
	for (int n=0;n<38;n++) {
	   for (int n2=0;n2<68;n2++) {
	      if (tex1[index2++]!=0xff000000) { screen[index]=0xFF202028; }
	      index++;
	   }
	   index+=220-68;
	   index2+=320-68;
	}
	t=(int)(3*Math.cos(-aa+2.0734511490000003))+(220*(int)(3*Math.sin(-aa+2.0734511490000003)));
	index=24056+t;
	index2=98126;
	for (int n=0;n<38;n++) {
	   for (int n2=0;n2<68;n2++) {
	      if (tex1[index2++]!=0xff000000) { screen[index]=0xFF202028; }
	      index++;
	   }
	   index+=220-68;
	   index2+=320-68;
	}

	// Digits are drawn right to left from the units place; for level number 7 this gives "7", then
	// "0" 6 pixels to the left.
	index=26050;
	index2=(120*320)+95;  // level label
	copyblock(30,7,index2,index);
	index3=26076+12;
	t=niveau+1;
	for (int n=0;n<2;n++) {
		u=t-((t/10)*10);
		t=t/10;
		index2=(120*320)+u*6;  // numbers here
		index=index3;
		copyblock(5,7,index2,index);
   			index3-=6;
	}
	if ((thetimer%12)<=6) {
		index=29560;
      	affstring("GET READY!",index);
	}
} else {
	if ((thetimer%12)<=3) {
		index=27787;
      	affstring("KILL THE BOSS!",index);
}}}}


// The pause overlay stacks three dark copies of its shape at 4-pixel offsets rotating with aa.
if (pauseflag) {

	t=(int)(4*Math.cos(aa))+(220*(int)(4*Math.sin(aa)));
	index=24059+t;
	index2=98240;
	for (int n=0;n<44;n++) {
	   for (int n2=0;n2<62;n2++) {
	      if (tex1[index2++]!=0xff000000) { screen[index]=0xFF101014; }
	      index++;
	   }
	   index+=220-62;
	   index2+=320-62;
	}
	t=(int)(4*Math.cos(aa+1.0367255745000001))+(220*(int)(4*Math.sin(-aa+1.0367255745000001)));
	index=24059+t;
	index2=98240;
	for (int n=0;n<44;n++) {
	   for (int n2=0;n2<62;n2++) {
	      if (tex1[index2++]!=0xff000000) { screen[index]=0xFF101014; }
	      index++;
	   }
	   index+=220-62;
	   index2+=320-62;
	}
	t=(int)(4*Math.cos(-aa+2.0734511490000003))+(220*(int)(4*Math.sin(-aa+2.0734511490000003)));
	index=24059+t;
	index2=98240;
	for (int n=0;n<44;n++) {
	   for (int n2=0;n2<62;n2++) {
	      if (tex1[index2++]!=0xff000000) { screen[index]=0xFF101014; }
	      index++;
	   }
	   index+=220-62;
	   index2+=320-62;
	}


  	// The blink uses wall-clock milliseconds because run stops advancing thetimer while paused.
  	t=Math.abs((int)System.currentTimeMillis());
  	if ((t%1000)<=500) {
	      index=27815+220;
          affstring("PAUSE",index);
     }
     return;
}

} // procedure affichage()


// brick break animations

public void animsframe() {

	// Runs once per frame: counts down the boss hit flash and moves every animating brick one
	// step. The higher code in each chain is tested first, so a brick that just advanced is not
	// advanced again in the same pass. The chains are 0x9C to 0x9F then empty, 0x94 to 0x95 back
	// to 0x80, 0x98 to 0x99 back to 0x86, and 0x96 to 0x97 on to 0x82.
	if (bosshit>0) { bosshit--; }

    for (int n=0;n<330;n++) {
   		if (level[n]==0x9F) { level[n]=-1; }
		if (level[n]==0x9E) { level[n]=0x9F; }
	    if (level[n]==0x9D) { level[n]=0x9E; }
	    if (level[n]==0x9C) { level[n]=0x9D; }
	    if (level[n]==0x95) { level[n]=0x80; }
	    if (level[n]==0x94) { level[n]=0x95; }
	    if (level[n]==0x99) { level[n]=0x86; }
	    if (level[n]==0x98) { level[n]=0x99; }
	    if (level[n]==0x97) { level[n]=0x82; }
	    if (level[n]==0x96) { level[n]=0x97; }
    }

}

/**
 * Runs once per game tick: expires the timed effects, moves falling items and all four kinds of
 * shots, and applies earthquake hits.
 */
public void anims() {
// ANIMATE GAME VARS EVERY TICK
aa+=0.15;
// At 50 ticks per second, get-ready lasts 2 seconds, the bonus text 1 second, the earthquake 2
// seconds and megafire 8 seconds.
if ((thetimer-msgtimer)>100) { showgetready=false; }
if ((thetimer-bontimer)>50) { showbonus=false; }
if ((thetimer-eqtimer)>100) { eqflag=false; }
if (megafire) {
if ((thetimer-megafiretimer)>400) { megafire=false;raqtype=0; }
}
// reversecount moves one step per tick toward 20 while reverse mode is on and toward 0 when it is
// off, so the paddle mapping in gamecontrol blends over 20 ticks.
if (reversecount>0) { if (!revflag) { reversecount--; }}
if (reversecount<20) { if (revflag) { reversecount++; }}


for (int n=0;n<10;n++) {
// Items fall one pixel per tick and coins two.
bonus[(n*3)+2]++;	if (bonus[n*3]==100) { bonus[(n*3)+2]++; }
// An item is removed past row 247. A malus item that reaches the bottom triggers a random malus,
// while one caught by the paddle only scores.
if (bonus[(n*3)+2]>247) {
if (bonus[n*3]==21) {
// Math.abs(t)%4 picks one of the four maluses: shrink, reverse, mad balls, turning balls.
t=r.nextInt();t=Math.abs(t)%4;
if (t==0) { t=7; }
if (t==1) { t=16; }
if (t==2) { t=19; }
if (t==3) { t=20; }
applybonus(t);
}
bonus[n*3]=0; }}


// Laser shots climb 3 pixels per tick and are dropped above row 8.
for (int n=0;n<20;n++) {
  if (lasershots[n+n]!=0) {
  lasershots[(n+n)+1]-=3;
  if (lasershots[(n+n)+1]<8) { lasershots[n+n]=0; }
  // Cell index of the shot's tip; for example, a shot at (89,100) tests cell 4 + 11*12 = 136. Any
  // non-empty cell stops the shot, including bricks still animating.
  t=(lasershots[n+n]/20)+(11*(lasershots[(n+n)+1]>>3));
  if (level[t]!=-1) { shootbrickflag=true;
    colbrique(t);
    // this brick type sends the bullet back down
    if (!shootbrickflag) {
    // shootbrickflag is reused here as a slot-found marker, so only one returnedshots slot takes
    // the bullet.
    for (int me=0;me<20;me++) {
    	if (returnedshots[me+me]==0) { if (!shootbrickflag) {	shootbrickflag=true;
    		returnedshots[me+me]=lasershots[n+n];returnedshots[(me+me)+1]=lasershots[(n+n)+1]; }
    }}}
    shootbrickflag=false;lasershots[n+n]=0;
    }
	// A laser that enters a monster's inner box kills it for 25 points and delays the next spawn.
	for (int z=0;z<3;z++) {
		 if (monstres[z*6]==1) {
	    	if (lasershots[n+n]>(monstres[(z*6)+1]+2)) { if (lasershots[n+n]<(monstres[(z*6)+1]+22)) {
	    	if (lasershots[(n+n)+1]>(monstres[(z*6)+2]+2)) { if (lasershots[(n+n)+1]<(monstres[(z*6)+2]+22)) {
	      monstres[z*6]=0;score+=25;lasershots[n+n]=0;spawntimer=thetimer;if(sound==1){monstersound.play();}
	}}}}
    }}
}}

// Megafire shots move like lasers, but they are never sent back and stop at the first non-empty
// cell.
for (int n=0;n<20;n++) {
  if (megafireshots[n+n]!=0) {
  megafireshots[(n+n)+1]-=3;
  if (megafireshots[(n+n)+1]<8) { megafireshots[n+n]=0; }
  t=(megafireshots[n+n]/20)+(11*(megafireshots[(n+n)+1]>>3));
  if (level[t]!=-1) { colbrique(t);megafireshots[n+n]=0; }
  		for (int z2=0;z2<3;z2++) {
		 if (monstres[z2*6]==1) {
	    	if (megafireshots[n+n]>(monstres[(z2*6)+1]+2)) { if (megafireshots[n+n]<(monstres[(z2*6)+1]+22)) {
	    	if (megafireshots[(n+n)+1]>(monstres[(z2*6)+2]+2)) { if (megafireshots[(n+n)+1]<(monstres[(z2*6)+2]+22)) {
	      monstres[z2*6]=0;score+=25;megafireshots[n+n]=0;spawntimer=thetimer;if(sound==1){monstersound.play();}
	}}}}
  		}}
}}


// Boss shots fall 2 pixels per tick. One whose bottom reaches rows 245 to 252 inside the paddle
// costs 20 of shiplife, so the starting 60 survives three hits and the fourth, at -20, destroys
// the paddle.
for (int n=0;n<20;n++) {
 if (bossshots[n+n]!=0) {
 bossshots[(n+n)+1]+=2;
 if (bossshots[(n+n)+1]>242) { bossshots[n+n]=0; }
 if (!deathflag) {
 if ((bossshots[(n+n)+1]+9)>244) { if ((bossshots[(n+n)+1]+9)<253) {
 if (bossshots[n+n]>raqx) { if (bossshots[n+n]<raqx+raqsize) {
 bossshots[n+n]=0;shiplife=shiplife-20;if(shiplife<0){deathflag=true;if(sound==1){bombsound.play();}}
 if(sound==1){raqhitsound.play();}}}}}}
}}

// Returned lasers fall 3 pixels per tick and cost 30 each, so the third hit on a fresh paddle
// destroys it.
for (int n=0;n<20;n++) {
 if (returnedshots[n+n]!=0) {
 returnedshots[(n+n)+1]+=3;
 if (returnedshots[(n+n)+1]>242) { returnedshots[n+n]=0; }
 if (!deathflag) {
 if ((returnedshots[(n+n)+1]+6)>244) { if ((returnedshots[(n+n)+1]+6)<253) {
 if (returnedshots[n+n]>raqx) { if (returnedshots[n+n]<raqx+raqsize) {
 returnedshots[n+n]=0;shiplife=shiplife-30;if(shiplife<0){deathflag=true;if(sound==1){bombsound.play();}}
 if(sound==1){raqhitsound.play();}}}}}}
}}

// During an earthquake, each tick has a 1 in 5 chance to strike a random cell among the first 275;
// it breaks only if that cell holds a hittable code.
if (eqflag) {
	 t=r.nextInt();
	 t=Math.abs(t)%5;
	 if (t==0) {
	 t=r.nextInt();
	 t=Math.abs(t)%275;
	 if((level [t])>=0) { if ((level [t])<156) {
	    colbrique(t);}}
	 }
}


} // procedure anims()


/**
 * Per-tick player and enemy logic: clamps the mouse, handles clicks for launching and bombs, runs
 * the curving-ball effects and the shooting, places the paddle, and checks for a lost life or a
 * cleared level. It also breaks stalls and moves the monsters and the boss.
 */
public void gamecontrol() {

// With the pointer outside the applet, the paddle is pushed to the nearer edge. Otherwise mousex
// is kept between raqsize/2 and 219-raqsize/2, which is 21 to 198 for the normal 43-pixel paddle.
if (!mouseinside) {
if (mousex<110) { mousex=raqsize>>1; }
if (mousex>109) { mousex=219-(raqsize>>1); }
}
if (mousex>219-(raqsize>>1)) {
if (mousex<110) { mousex=raqsize>>1; }
if (mousex>109) { mousex=219-(raqsize>>1); }}
if (mousex<raqsize>>1) {
if (mousex<110) { mousex=raqsize>>1; }
if (mousex>109) { mousex=219-(raqsize>>1); }
}

for (int n=0;n<20;n++) {
  if (bbstatus[n]!=-1) {


    ballx=bbx[n];
    bally=bby[n];
    ballspeedx=bbspeedx[n];
    ballspeedy=bbspeedy[n];
    ballaccel=bbaccel[n];
    ballstatus=bbstatus[n];
    balltype=bbtype[n];
    ballstickx=bbstickx[n];
    ballcaptimer=bbcaptimer[n];

    		// A click releases a caught ball unless the get-ready message is up. The first release
    		// after a reset also clears startflag and the message.
    		if (mouseclick==1) {
        		if (ballstickx!=-1000) {
    			if (!showgetready) {
        			ballstickx=-1000;
				    if (startflag) { showgetready=false;startflag=false;ballstatus=0; }
        	}}}

        // A click detonates every bomb ball where it is and turns it back into a normal ball.
        if (mouseclick==1) {
        if (balltype==2) {
        balltype=0;
        explode((int)ballx,(int)bally);
        if (sound==1) { bombsound.play(); }
        }}

    bbx[n]=ballx;bby[n]=bally;bbspeedx[n]=ballspeedx;bbspeedy[n]=ballspeedy;bbaccel[n]=ballaccel;
    bbstatus[n]=ballstatus;bbtype[n]=balltype;bbstickx[n]=ballstickx;bbcaptimer[n]=ballcaptimer;
}}


// Mad balls last 800 ticks and then get a final polar round trip that snaps every slot away from
// horizontal. Until then, slots are treated in groups of four: the first wobbles by +0.05*sin(aa)
// per tick, the second curves by +0.02, and the third and fourth do the opposite.
if (weirdballflag) {
if ((thetimer-weirdballtimer)>800) {
	weirdballflag=false;

	for (int n=0;n<20;n++) {
    	ballspeedx=bbspeedx[n];
    	ballspeedy=bbspeedy[n];
    	convtoangle();convtocoord();
    	bbspeedx[n]=ballspeedx;
    	bbspeedy[n]=ballspeedy;

}} else {

	for (int n=0;n<5;n++) {
    	ballspeedx=bbspeedx[n<<2];
    	ballspeedy=bbspeedy[n<<2];
    	convtoangle();
    	bangle=bangle+0.05*Math.sin(aa);
    	convtocoord();
    	bbspeedx[n<<2]=ballspeedx;
    	bbspeedy[n<<2]=ballspeedy;
    	ballspeedx=bbspeedx[(n<<2)+1];
    	ballspeedy=bbspeedy[(n<<2)+1];
    	convtoangle();
    	bangle=bangle+0.02;
    	convtocoord();
    	bbspeedx[(n<<2)+1]=ballspeedx;
    	bbspeedy[(n<<2)+1]=ballspeedy;

    	ballspeedx=bbspeedx[(n<<2)+2];
    	ballspeedy=bbspeedy[(n<<2)+2];
    	convtoangle();
    	bangle=bangle-0.05*Math.sin(aa);
    	convtocoord();
    	bbspeedx[(n<<2)+2]=ballspeedx;
    	bbspeedy[(n<<2)+2]=ballspeedy;
    	ballspeedx=bbspeedx[(n<<2)+3];
    	ballspeedy=bbspeedy[(n<<2)+3];
    	convtoangle();
    	bangle=bangle-0.02;
    	convtocoord();
    	bbspeedx[(n<<2)+3]=ballspeedx;
    	bbspeedy[(n<<2)+3]=ballspeedy;


}}}

// Turning balls last 800 ticks. Every 25 ticks each ball turns 0.75 radians, positive when
// nextInt()%2 is 0 and negative for a remainder of 1 or -1.
if (switchballflag) {
if ((thetimer-switchballtimer)>800) {
	switchballflag=false;
} else {
	if ((thetimer-switchballtimer2)>25) { switchballtimer2=thetimer;
	for (int n=0;n<20;n++) {
    	ballspeedx=bbspeedx[n];
    	ballspeedy=bbspeedy[n];
    	convtoangle();
    	t=r.nextInt();
    	t=t%2;
    	if (t==0) {
    	bangle=bangle+0.75;
    	} else {
    	bangle=bangle-0.75;
    	}
    	convtocoord();
    	bbspeedx[n]=ballspeedx;
    	bbspeedy[n]=ballspeedy;
	}
}}}

// Megafire fires automatically every 5 ticks with no click needed, putting one shot in each of the
// first two free slots at the paddle's two gun positions.
if (megafire) {
if ((thetimer-shoottimer)>4) {
	t=0;
	for (int n=0;n<20;n++) {
	  if (megafireshots[n+n]==0) {
	   if (t==0) {
	   megafireshots[n+n]=(raqx+10)-1;
	   megafireshots[(n+n)+1]=raqy-8;
	   t=1;
	}}}
	t=0;
	for (int n=0;n<20;n++) {
	  if (megafireshots[n+n]==0) {
	   if (t==0) {
	   megafireshots[n+n]=(raqx+raqsize)-10-3;
	   megafireshots[(n+n)+1]=raqy-8;
	   t=1;
	}}}
	shoottimer=thetimer;
}} else {

    // The laser paddle fires only while a button is held, at most once every 17 ticks, using the
    // same two-gun slot filling as megafire.
    if (mouseclick==1) {
        if (raqtype==1) {
    	if ((thetimer-shoottimer)>16) {

		   t=0;
		   for (int n=0;n<20;n++) {
		      if (lasershots[n+n]==0) {
		         if (t==0) {
		            lasershots[n+n]=(raqx+10)-1;
		            lasershots[(n+n)+1]=raqy-8;
		            t=1;
		      }}
		   }
		   t=0;
		   for (int n=0;n<20;n++) {
		      if (lasershots[n+n]==0) {
		         if (t==0) {
		            lasershots[n+n]=(raqx+raqsize)-10-3;
		            lasershots[(n+n)+1]=raqy-8;
		            t=1;
		         }
		      }
		   }

   			shoottimer=thetimer;
    	if(sound==1){shotsound.play();}
        }
    }}
}

// Reverse mode ends only after 800 ticks and while at least one ball is rising, so the controls
// are never switched back while every ball is falling.
if (revflag) {
	t=0;
	for (int n=0;n<20;n++) {
  		if (bbstatus[n]!=-1) {
  		if (bbspeedy[n]<0) { t=1; } }
	}
	if (((thetimer-revtimer)>800) && (t==1)) {
	revflag=false; }
}

    // The paddle's left edge blends between the direct and the mirrored position by
    // reversecount/20. With raqsize 43 and mousex 50, the direct left edge is 29 and the mirrored
    // one 220-43-29 = 148; halfway, at reversecount 10, the edge is 88.
    raqx=(int) ((1-(0.05*reversecount))*(mousex-(raqsize>>1))+((0.05*reversecount))*(220-raqsize-(mousex-(raqsize>>1))));
    // The paddle row is fixed; moveball's paddle test and the shot and monster checks all rely on
    // it.
    raqy=245;
// monstres collision chk
for (int n=0;n<3;n++) {
// A monster that reaches the paddle row while overlapping the paddle dies and scores 25, even
// after the paddle is destroyed.
if (monstres[n*6]==1) {
    if ((monstres[(n*6)+2]+23)>244) {
    if ((monstres[(n*6)+1]+2)<(raqx+raqsize)) {
    if ((monstres[(n*6)+1]+22)>raqx) {
    monstres[n*6]=0;  score+=25;  spawntimer=thetimer;if(sound==1){monstersound.play();}
}}}}}


// With no active ball left, state 3 makes moveall take a life on the next frame.
t=0;

for (int n=0;n<20;n++) {
  if (bbstatus[n]!=-1) { t=1; }
}
if (t==0) { statusflag=3; shoottimer=thetimer; }

// Only breakable bricks are counted: codes below 0x80 plus the two-hit bricks 0x81, 0x82, 0x96 and
// 0x97. Codes 0x80 and 0x86 and their flash steps never block the end of a level.
nbbricks=0;
for (int l=0;l<330;l++) {
  if ((level [l])!=-1) {
  if ((level [l])<0x80) {
  nbbricks++;
  }}

  if ((level [l])==0x81) { nbbricks++; }
  if ((level [l])==0x82) { nbbricks++; }
  if ((level [l])==0x96) { nbbricks++; }
  if ((level [l])==0x97) { nbbricks++; }
}

// A cleared normal level starts a 100-tick wait. A killed boss waits 225 ticks, because endtimer
// is set 125 ticks ahead, and then goes to the bonus tally (state 30) instead of straight to state
// 1.
if (!endflag) {
        bonusscreenflag=false;
      if (nbbricks==0) { if (!bosslevel) { endtimer=thetimer;endflag=true; }}
      if (bosslife<=0) { if (bosslevel) {if(sound==1){bombsound.play();} endtimer=thetimer+125;endflag=true;bonusscreenflag=true; }}
}
if (endflag) {if ((thetimer-endtimer)>100) {
    statusflag=1;
    if (bonusscreenflag) { intropage=0;shoottimer=thetimer;bonusmusicflag=false;cursorofs=0;statusflag=30; }
}}




// If nothing breakable has been hit for 750 ticks (15 seconds), every slot's direction turns pi/9,
// so a ball stuck in a loop gets a new path; colbrique resets this timer on each break or first
// hit.
if ((thetimer-timerantiblock)>750) {
    for (int n=0;n<20;n++) {
      ballspeedx=bbspeedx[n];ballspeedy=bbspeedy[n];
      convtoangle();
    bangle=bangle+Math.PI/9;
    convtocoord();
      bbspeedx[n]=ballspeedx;bbspeedy[n]=ballspeedy;
    }timerantiblock=thetimer;
}


// Every 500 ticks without a kill or spawn, the first dead monster slot revives at the top,
// alternately at x 26 and x 174.
if ((thetimer-spawntimer)>500) {
	    t=0;
	    for (int n=0;n<3;n++) {
	       if (monstres[n*6]==0) {
	          if (t==0) {
	             t=1;
	             monstres[n*6]=1;
	             monstresf[(n*6)+2]=0;
	             if (lastspawn) {
	             monstresf[(n*6)+1]=16+10;
	             } else {
	             monstresf[(n*6)+1]=220-16-30;
	             }
	             lastspawn=!lastspawn;
	             monstres[(n*6)+3]=thetimer;
	             monstresf[(n*6)+4]=monstresf[(n*6)+1];
	             monstresf[(n*6)+5]=monstresf[(n*6)+2];
	          }
	       }
	    }
	    spawntimer=thetimer;
}

for (int n=0;n<3;n++) {
    // Each axis moves by 1/400 (x) or 1/800 (y) of the distance to the target plus a sine wobble
    // from aa. The step is undone if it leaves the screen or puts any of nine probe points over a
    // non-empty cell.
    mpos=((monstresf[(n*6)+4]-monstresf[(n*6)+1])/400)+(float)(0.5*Math.cos((aa+(n*5))*0.2));
    monstresf[(n*6)+1]+=(mpos);
    v=0;
    if (monstresf[(n*6)+1]<0) { v=1; }
    if (monstresf[(n*6)+1]>(220-24)) { v=1; }
    if (v==0) {
    t=(int)monstresf[(n*6)+1];u=(int)monstresf[(n*6)+2];
    // The probes are the corners, edge midpoints and centre of the 24x24 body. They are checked
    // only while the monster is strictly inside the column and row limits.
    if (t>0) { if (t<(220-24+1)) { if (u>0) { if (u<208) {
    if ((level [(t/20)+((u>>3)*11)])!=-1) { v=1; }
    if ((level [((t+23)/20)+((u>>3)*11)])!=-1) { v=1; }
    if ((level [(t/20)+(((u+23)>>3)*11)])!=-1) { v=1; }
    if ((level [((t+23)/20)+(((u+23)>>3)*11)])!=-1) { v=1; }
    if ((level [((t+12)/20)+(((u+12)>>3)*11)])!=-1) { v=1; }
    if ((level [((t+23)/20)+(((u+12)>>3)*11)])!=-1) { v=1; }
    if ((level [((t)/20)+(((u+12)>>3)*11)])!=-1) { v=1; }
    if ((level [((t+12)/20)+(((u+23)>>3)*11)])!=-1) { v=1; }
    if ((level [((t+12)/20)+(((u)>>3)*11)])!=-1) { v=1; }
    }}}}}
    if (v==1) {
        monstresf[(n*6)+1]-=(mpos);
    }

    mpos=((monstresf[(n*6)+5]-monstresf[(n*6)+2])/800)+(float)(0.5*Math.sin((aa+(n*5))*0.2));
    monstresf[(n*6)+2]+=(mpos);
    v=0;
    if (monstresf[(n*6)+2]<0) { v=1; }
    if (monstresf[(n*6)+2]>(256-24)) { v=1; }
    if (v==0) {
    t=(int)monstresf[(n*6)+1];u=(int)monstresf[(n*6)+2];
    if (t>0) { if (t<(220-24+1)) { if (u>0) { if (u<208) {
    if ((level [(t/20)+((u>>3)*11)])!=-1) { v=1; }
    if ((level [((t+23)/20)+((u>>3)*11)])!=-1) { v=1; }
    if ((level [(t/20)+(((u+23)>>3)*11)])!=-1) { v=1; }
    if ((level [((t+23)/20)+(((u+23)>>3)*11)])!=-1) { v=1; }
    if ((level [((t+12)/20)+(((u+12)>>3)*11)])!=-1) { v=1; }
    if ((level [((t+23)/20)+(((u+12)>>3)*11)])!=-1) { v=1; }
    if ((level [((t)/20)+(((u+12)>>3)*11)])!=-1) { v=1; }
    if ((level [((t+12)/20)+(((u+23)>>3)*11)])!=-1) { v=1; }
    if ((level [((t+12)/20)+(((u)>>3)*11)])!=-1) { v=1; }
    }}}}}
    if (v==1) {
        monstresf[(n*6)+2]-=(mpos);
    }

	// Retargeting happens 301 to 500 ticks apart. The same random value chooses the last active
	// ball in slot order (even tens) or a spot above the paddle, and values 16 to 19 of its
	// remainder by 20 choose the left or right edge at paddle height instead.
	if ((thetimer-monstres[(n*6)+3])>300) { // tmr_next
      t=r.nextInt();
      monstres[(n*6)+3]=thetimer+(Math.abs(t)%200);
	  t=r.nextInt();
	  if((Math.abs(t)%10)>=5) {
    	for (int xa=0;xa<20;xa++) {
      	if (bbstatus[xa]!=-1) {
      	monstresf[(n*6)+4]=bbx[xa]; // seek ball x position
      	monstresf[(n*6)+5]=bby[xa];
      	}
    	}} else {
      	monstresf[(n*6)+4]=(raqx+(raqsize>>1))-12;
      	monstresf[(n*6)+5]=raqy-10;
      	}
      if (Math.abs(t)%20>=16) { if ((Math.abs(t)%20)<18) {
      monstresf[(n*6)+4]=0;  monstresf[(n*6)+5]=raqy-5;}}
      if (Math.abs(t)%20>=18) {
      monstresf[(n*6)+4]=220-24+1;monstresf[(n*6)+5]=raqy-5;}
    }

    monstres[(n*6)+1]=(int)monstresf[(n*6)+1];monstres[(n*6)+2]=(int)monstresf[(n*6)+2];

}

// The boss moves 1/100 of the way to its target each tick; a step that would leave x 0 to 171 or y
// 0 to 131 is undone.
if (bosslevel) {
if (bosslife>0) {

mpos=((bossnextxf-bossxf)/100);
bossxf+=mpos;
v=0;
if (bossxf<0) { v=1; }
if (bossxf>(220-49)) { v=1; }
if (v==1) {
bossxf-=(mpos);
}

mpos=((bossnextyf-bossyf)/100);
bossyf+=mpos;
v=0;
if (bossyf<0) { v=1; }
if (bossyf>131) { v=1; }
if (v==1) {
bossyf-=(mpos);
}

bossx=(int)bossxf;
bossy=(int)bossyf;


// The boss picks a new target 101 to 150 ticks later. With chance 4 in 10 it goes above the paddle
// at row 120, with 2 in 10 it goes to the last active ball, and otherwise it goes to the top row
// at one of eight columns from 20 to 160.
if ((thetimer-bosstimer)>100) { // tmr_next
	      t=r.nextInt();
	      bosstimer=thetimer+(Math.abs(t)%50);
	      t=r.nextInt();
	      if ((Math.abs(t)%10)<4) {
	      	bossnextxf=raqx-3;
	      	bossnextyf=120;
	      } else {
	      	if ((Math.abs(t)%10)<=5) {
    			for (int xa=0;xa<20;xa++) {
      			if (bbstatus[xa]!=-1) {
      			bossnextxf=bbx[xa]; // seek ball x position
      			bossnextyf=bby[xa];
      			}
    			}
	      	} else {
	      	  bossnextxf=((Math.abs(t)%8)*20)+20;
	      	  bossnextyf=10;
	      	}
	      }
}

// The boss fires from two cannons into the first two free slots. The next volley comes 25 to 72
// ticks later on the first boss, and later bosses shorten the random part down to 0 to 7 ticks.
if ((thetimer-bossshoottimer)>24) { // tmr_next

		   t=0;
		   for (int n=0;n<20;n++) {
		      if (bossshots[n+n]==0) {
		         if (t==0) {
		            bossshots[n+n]=(bossx+7);
		            bossshots[(n+n)+1]=bossy+37;
		            t=1;
		         }
		      }
		   }
		   t=0;
		   for (int n=0;n<20;n++) {
		      if (bossshots[n+n]==0) {
		         if (t==0) {
		            bossshots[n+n]=(bossx+38);
		            bossshots[(n+n)+1]=bossy+37;
		            t=1;
		      }}
		   }
		   t=r.nextInt();
			bossshoottimer=(thetimer+(Math.abs(t%48)));
			if (niveau==19) { bossshoottimer=(thetimer+(Math.abs(t%32))); }
			if (niveau==29) { bossshoottimer=(thetimer+(Math.abs(t%24))); }
			if (niveau==39) { bossshoottimer=(thetimer+(Math.abs(t%16))); }
			if (niveau==49) { bossshoottimer=(thetimer+(Math.abs(t%8))); }
			if(sound==1){shotsound.play();}
}

}}


}   // PROCEDURE GAMECONTROL


/**
 * Applies one hit to a grid cell and always sets collision, which moveball reads to undo its
 * substep. A normal brick (below 0x80) starts breaking, scores 10 plus index/10 (cell 130 scores
 * 23) and may drop an item. Code 0x82 breaks for 30. Codes 0x80 and 0x86 only flash, and 0x81
 * becomes the 0x96 chain that ends at 0x82.
 */
public void colbrique(int brick) {

if ((level [brick])>=0) {
if ((level [brick])<0x80) {
	 level[brick]=0x9C;score+=10+(brick/10);
	 newbonus(brick);
	 if(sound==1){breaksound.play();}
	 timerantiblock=thetimer;
}}


// 0x82 is tested before the 0x81 step, so a brick hit as 0x81 becomes 0x96 and cannot also break
// in the same call.
if ((level [brick])==0x82) {
	 level [brick]=0x9C;
	 score+=30;
	 newbonus(brick);
	 if(sound==1){breaksound.play();}
	 timerantiblock=thetimer;
}

if ((level [brick])==0x80) {
	 level[brick]=0x94; if(sound==1){hardhitsound.play();}
}

if ((level [brick])==0x86) {
	 // Clearing shootbrickflag tells the laser code in anims that this brick sends the shot back
	 // down.
	 if (shootbrickflag) { shootbrickflag=false; }
	 level[brick]=0x98; if(sound==1){hardhitsound.play();}
}

if ((level [brick])==0x81) {
	 level[brick]=0x96; if(sound==1){hardhitsound.play();}
	 timerantiblock=thetimer;
}

			// A powerball or an explosion forces the cell into the breaking animation whatever it
			// held, with no score or item. An empty cell also plays the animation, and animsframe
			// returns it to empty.
			if (coltype==1) {
				level[brick]=0x9C;
			}

			if (bexplode) {
				level[brick]=0x9C;
			}

			collision=true;

} // PROCEDURE COLBRIQUE(BRICK)



/**
 * Builds the playing field for niveau. Every tenth level (niveau 9, 19, ... 49) first becomes an
 * empty boss arena, and calling again with the same niveau flips back to the normal layout. All
 * items, shots and monsters are cleared before the background and paddle are reset.
 */
public void createlevel() {

if (((niveau+1)%10)==0) {
      if (!bosslevel) {
         bosslevel=true;
         // Boss life grows with each tenth level, from 1000 to 2000, and its first shot waits 500
         // ticks.
         bosslife=1000;
         if (niveau==19) { bosslife=1200; }
         if (niveau==29) { bosslife=1400; }
         if (niveau==39) { bosslife=1600; }
         if (niveau==49) { bosslife=2000; }
         bossshoottimer=thetimer+500;
      } else {
         bosslevel=false;
      }
   } else { bosslevel=false; }

   // The 30x11 grid keeps its first two rows empty for the score line. The 25 stored rows fill
   // cells 22 to 296, leaving the last three rows empty above the paddle.
   for (int l=0;l<330;l++) {
      level[l]=-1;
   }
   index=22;
   for (int m=0;m<25;m++) {
   		t=ordrelvl[niveau]-1;
      	for (int l=0;l<11;l++) {
         	level[index]=levels[t][m][l];
      		if (bosslevel) { level[index]=-1; }
         	index++;
      	}
   }

   for (int n=0;n<30;n++) {
      bonus[n]=0;
   }
   for (int n=0;n<40;n++) {
      lasershots[n]=0;
      megafireshots[n]=0;
      bossshots[n]=0;
      returnedshots[n]=0;
   }
   for (int n=0;n<18;n++) {
      monstres[n]=0;
   }

   // resetstuff sets msgtimer and startflag, so every new level opens with the get-ready message
   // and the ball on the paddle.
   generate_back();
   resetstuff();


   bosstimer=thetimer;
   bossxf=86;
   bossyf=30;
   bossnextxf=bossxf;
   bossnextyf=bossyf;

   endflag=false;

} // PROCEDURE CREATELEVEL()


/**
 * Takes one life after the last ball is lost. Falling items and, on a boss level, boss shots are
 * cleared, and the boss holds fire for 300 ticks. Going below zero lives switches to the game-over
 * state.
 */
public void lifelost() {

    for (int l=0;l<30;l++) {
      	bonus[l]=0;
   }
   if (bosslevel) {
      	for (int l=0;l<40;l++) {
      	   bossshots[l]=0;
      	}
   }

   shoottimer=thetimer;
   bossshoottimer=thetimer+300;
   statusflag=0;
   lives=lives-1;
   if (lives<0) { statusflag=11; }
   resetstuff();

   if (sound==1) { lostsound.play(); }

} // PROC LIFELOST




/**
 * Resets the paddle, the effect flags and the timers shared by new levels and lost lives, and puts
 * a single ball on the paddle.
 */
public void resetstuff() {

   raqx=80;raqy=245;raqsize=43;raqtype=0;
   showgetready=true; startflag=true;
   showbonus=false;bexplode=false;
   msgtimer=thetimer;
   eqflag=false;shootbrickflag=false;
   revflag=false;deathflag=false;
   megafire=false;switchballflag=false;weirdballflag=false;
   shoottimer=thetimer;timerantiblock=thetimer;
   switchballtimer2=thetimer;
   spawntimer=thetimer;
   shiplife=60;

   // Ball 0 starts caught at 2/3 of the paddle (28 pixels for size 43), rising at speed 0.08,-0.1
   // and speeding up by 1.00015 per frame.
   bbstatus[0]=2;bbtype[0]=0;bbstickx[0]=(2*raqsize)/3;bby[0]=raqy-6;bbx[0]=raqx+bbstickx[0];bbcaptimer[0]=thetimer;
   bbaccel[0]=1.00015f;bbspeedx[0]=0.08f;bbspeedy[0]=-0.1f;

   for (int a=1;a<20;a++) {
       bbstatus[a]=-1;
   }


}



/**
 * Draws the intro's sprite trails: 24 full-size 8x8 sprites and three trails of 32 half-size
 * sprites, each trail along a sum of sines and cosines of aa and bb. Each sprite in a trail
 * advances the phases, and each trail subtracts its total advance afterward, so across frames the
 * phases move only by intro's increments.
 */
public void introbobs() {
   for (int l=0;l<24;l++) {
      index=(int)(102+(20*Math.cos(bb*5))+(30*Math.cos(aa))+(50*Math.sin(aa*1.3)))+220*(int)(120+(70*Math.cos(bb*1.1))+(20*Math.sin(bb*5))+(30*Math.sin(bb*0.7)));
      index2=(112*320+60)+8*(l%16);
      for (int m=0;m<8;m++) {
         for (int n=0;n<8;n++) {
            // skip transparent pixels
            if (tex1[index2]!=0xff000000) {
               screen[index]=tex1[index2];
            }
            index++;
            index2++;
         }
         index+=width-8;index2+=320-8;
      }
   aa+=0.08;bb+=0.08;
   }

   // 24 sprites at 0.08 each advanced the phases by 1.92, which is removed here.
   aa-=1.92;bb-=1.92;

   // Half-size sprites read every second source pixel and skip every second source row, shrinking
   // the 8x8 frame to 4x4.
   for (int l=0;l<32;l++) {
      index=102+(int)(20*Math.cos(aa*6))+(int)(30*Math.cos(-aa))+(int)(50*Math.sin(bb*1.1))+
         (220*(120+(int)(70*Math.cos(-bb))+(int)(20*Math.sin(-aa*6))+(int)(30*Math.sin(-aa*0.9))));
      index2=(112*320+60)+8*(l%16);
      for (int j=0;j<4;j++) {
         for (int k=0;k<4;k++) {
            // skip transparent pixels
            if (tex1[index2]!=0xff000000) {
               screen[index]=tex1[index2];
            }
            index++;
            index2+=2;
         }
         index+=width-4;index2+=320*2-8;
      }
   aa+=0.05;bb+=0.05;
   }

   aa-=32*0.05;bb-=32*0.05;

   for (int l=0;l<32;l++) {
      index=102+(int)(20*Math.cos(-aa*6))+(int)(30*Math.cos(aa))+(int)(50*Math.sin(bb*1.1))+
         (220*(120+(int)(70*Math.cos(-bb))+(int)(20*Math.sin(aa*6))+(int)(30*Math.sin(aa*0.9))));
      index2=(112*320+60)+8*(l%16);
      for (int j=0;j<4;j++) {
         for (int k=0;k<4;k++) {
            // skip transparent pixels
            if (tex1[index2]!=0xff000000) {
               screen[index]=tex1[index2];
            }
            index++;
            index2+=2;
         }
         index+=width-4;index2+=320*2-8;
      }
   aa+=0.05;bb+=0.05;
   }

   aa-=32*0.05;bb-=32*0.05;

      for (int l=0;l<32;l++) {
      index=102+(int)(20*Math.cos(aa*6))+(int)(30*Math.cos(-aa))+(int)(50*Math.sin(bb*1.1))+
         (220*(120+(int)(70*Math.cos(-bb))+(int)(20*Math.sin(-aa*6))+(int)(30*Math.sin(-aa*0.9))));
      index2=(112*320+60)+8*(l%16);
      for (int j=0;j<4;j++) {
         for (int k=0;k<4;k++) {
            // skip transparent pixels
            if (tex1[index2]!=0xff000000) {
               screen[index]=tex1[index2];
            }
            index++;
            index2+=2;
         }
         index+=width-4;index2+=320*2-8;
      }
   aa+=0.04;bb+=0.04;
   }

   aa-=32*0.04;bb-=32*0.04;

} // END INTROBOBS


/**
 * Draws one intro frame: the scrolling tunnel, the logo, the sprite trails, a blinking prompt, and
 * five text lines typed out one character at a time, alternating between a title page and the
 * hiscore page. A click after 200 ticks starts a new game.
 */
public void intro() {

   aa+=0.02;bb+=0.03;
   // Each frame shifts the first texture offset by -260, which is one row and four columns back,
   // and the second by -258; both wrap within 0 to 65535.
   ofstex-=(4*65);
   if (ofstex>=65536) { ofstex=ofstex-65536; }
   if (ofstex<0) { ofstex=ofstex+65536; }
   ofstex2-=(255+3);
   if (ofstex2>=65536) { ofstex2=ofstex2-65536; }
   if (ofstex2<0) { ofstex2=ofstex2+65536; }

   index=0;
   index2=0;
   for (int ly=0;ly<height;ly++) {
      for (int lx=0;lx<width;lx++) {
         ofsb=buff2[index2];
         ofsd=buff2b[index2];
         // The two texels are added as plain ints, so a channel sum above 255 carries into the
         // next channel; OR-ing then restores full alpha.
         colval=(tex2[ofsb+ofstex]+tex2[ofsd+ofstex2]);
         colval=colval|0xFF000000;
         screen[index++]=colval;
         index2++;
      }
   }

   // draw logo

   index=11026;
   // Copies the 165x42 logo from sheet row 199.
   index2=199*320;
   copyblock(165,42,index2,index);

   introbobs();


t=thetimer%80;
if (Math.abs(t)<40) {
      affstring("CLICK TO START",68+(220*216));
}



      // Each hiscore is written as seven digits; for example, 50000 becomes "0050000".
      int sc01,sc02,sc03,sc04,sc05,sc06,sc07;
      sc01=hiscore1%10;
      sc02=(hiscore1/10)%10;
      sc03=((hiscore1/100)%10);
      sc04=((hiscore1/1000)%10);
      sc05=((hiscore1/10000)%10);
      sc06=((hiscore1/100000)%10);
      sc07=(hiscore1/1000000);
      txt08=name1+" : "+sc07+sc06+sc05+sc04+sc03+sc02+sc01;
      sc01=hiscore2%10;
      sc02=(hiscore2/10)%10;
      sc03=((hiscore2/100)%10);
      sc04=((hiscore2/1000)%10);
      sc05=((hiscore2/10000)%10);
      sc06=((hiscore2/100000)%10);
      sc07=(hiscore2/1000000);
      txt09=name2+" : "+sc07+sc06+sc05+sc04+sc03+sc02+sc01;
      sc01=hiscore3%10;
      sc02=(hiscore3/10)%10;
      sc03=((hiscore3/100)%10);
      sc04=((hiscore3/1000)%10);
      sc05=((hiscore3/10000)%10);
      sc06=((hiscore3/100000)%10);
      sc07=(hiscore3/1000000);
      txt10=name3+" : "+sc07+sc06+sc05+sc04+sc03+sc02+sc01;


     // cursorofs counts revealed characters across five 22-character lines, 110 in all. Each line
     // shows only the characters whose running position is below it.
     t=0;txtintro1="";
     for (int z=0;z<22;z++) {
     if (t<cursorofs) {
     if (intropage==0) {txtintro1=txtintro1+txt01.charAt(z); }
     if (intropage==1) {txtintro1=txtintro1+txt06.charAt(z); }
     }
     t=t+1;
     }
     txtintro2="";
     for (int z=0;z<22;z++) {
     if (t<cursorofs) {
     if (intropage==0) {txtintro2=txtintro2+txt02.charAt(z); }
     if (intropage==1) {txtintro2=txtintro2+txt07.charAt(z); }
     }
     t=t+1;
     }
     txtintro3="";
     for (int z=0;z<22;z++) {
     if (t<cursorofs) {
     if (intropage==0) {txtintro3=txtintro3+txt03.charAt(z); }
     if (intropage==1) {txtintro3=txtintro3+txt08.charAt(z); }
     }
     t=t+1;
     }
     txtintro4="";
     for (int z=0;z<22;z++) {
     if (t<cursorofs) {
     if (intropage==0) {txtintro4=txtintro4+txt04.charAt(z); }
     if (intropage==1) {txtintro4=txtintro4+txt09.charAt(z); }
     }
     t=t+1;
     }
     txtintro5="";
     for (int z=0;z<22;z++) {
     if (t<cursorofs) {
     if (intropage==0) {txtintro5=txtintro5+txt05.charAt(z); }
     if (intropage==1) {txtintro5=txtintro5+txt10.charAt(z); }
     }
     t=t+1;
     }



     affstring(txtintro1,44+(220*120));
     affstring(txtintro2,44+(220*132));
     affstring(txtintro3,44+(220*144));
     affstring(txtintro4,44+(220*156));
     affstring(txtintro5,44+(220*168));


     // The cursor sits at line cursorofs/22 and column cursorofs%22, 12 pixels per line and 6 per
     // character, blinking 16 of every 32 ticks.
     if ((thetimer%32)<=15) {
     index=(220*(120+(12*(cursorofs/22))))+44+(6*(cursorofs%22));
     affstring("_",index);
     }

// One character is revealed every 6 ticks. On the title page the cursor jumps from 1 to 22 and
// from 89 to 110, skipping the blank lines; on the hiscore page it jumps from 23 to 44.
if ((thetimer-cursortimer)>5) { cursortimer=thetimer;if (cursorofs<110) { cursorofs++; } if (intropage==0) { if (cursorofs==1) { cursorofs=22; }
if (cursorofs==89) { cursorofs=110; }} if (intropage==1) {if (cursorofs==23) { cursorofs=44; }}}
// Every 1000 ticks the page flips and typing restarts from the first character.
if ((thetimer-introcursortimer)>1000) { introcursortimer=thetimer;cursorofs=0;intropage++;if(intropage==2){intropage=0;}}


     // introflag marks the first intro frame, whose time starts the 200-tick delay before a click
     // is accepted.
     if (introflag) { shoottimer=thetimer;introflag=false; }




    // A click hands over to state 10. Resetting timerb and anim_count makes ticks that built up
    // during the intro not run as game ticks.
    if (((thetimer-shoottimer)>200) && (mouseclick==1)) {
    statusflag=10; timerb=timer; anim_count=0;   }

    eqflag=false;
     introflag2=true;

} // END OF INTRO DRAW


/**
 * Draws the tally shown after a boss: the tunnel background scrolling the other way, the score
 * line, and typed text showing the coins collected. Once typing ends, it pays out 100 points per
 * coin per frame; a click after that continues to the next level.
 */
public void bonusscreen() {

   aa+=0.02;bb+=0.03;
   ofstex+=(255+3);
   if (ofstex>=65536) { ofstex=ofstex-65536; }
   if (ofstex<0) { ofstex=ofstex+65536; }
   ofstex2-=(255+3);
   if (ofstex2>=65536) { ofstex2=ofstex2-65536; }
   if (ofstex2<0) { ofstex2=ofstex2+65536; }

   index=0;
   index2=0;
   for (int ly=0;ly<height;ly++) {
      for (int lx=0;lx<width;lx++) {
         ofsb=buff2[index2];
         ofsd=buff2b[index2];
         colval=(tex2[ofsb+ofstex]+tex2[ofsd+ofstex2]);
         colval=colval|0xFF000000;
         screen[index++]=colval;
         index2++;
      }
   }

   afftopline();


t=thetimer%80;
if (Math.abs(t)<40) {
      affstring("CLICK TO CONTINUE",59+(220*216));
}


      // Formats the coin count as two digits; for example, 7 coins gives "  * : 07 X 100 = 0700 ".
      t=bonuscount%10;
      u=(bonuscount/10)%10;
      txt23="  * : "+u+t+" X 100 = "+u+t+"00 ";


     t=0;txtintro1="";
     for (int z=0;z<22;z++) {
     if (t<cursorofs) {
     txtintro1=txtintro1+txt21.charAt(z); }
     t=t+1;
     }
     txtintro2="";
     for (int z=0;z<22;z++) {
     if (t<cursorofs) {
     txtintro3=txtintro3+txt23.charAt(z); }
     t=t+1;
     }
     txtintro3="";
     for (int z=0;z<22;z++) {
     if (t<cursorofs) {
     txtintro3=txtintro3+txt23.charAt(z); }
     t=t+1;
     }
     txtintro4="";
     for (int z=0;z<22;z++) {
     if (t<cursorofs) {
     txtintro4=txtintro4+txt24.charAt(z); }
     t=t+1;
     }
     txtintro5="";
     for (int z=0;z<22;z++) {
     if (t<cursorofs) {
     txtintro5=txtintro5+txt25.charAt(z); }
     t=t+1;
     }



     affstring(txtintro1,44+(220*96));
     affstring(txtintro2,44+(220*108));
     affstring(txtintro3,44+(220*120));
     affstring(txtintro4,44+(220*132));
     affstring(txtintro5,44+(220*144));


     if ((thetimer%32)<=15) {
     index=(220*(96+(12*(cursorofs/22))))+44+(6*(cursorofs%22));
     affstring("_",index);
     }


   // Each frame after typing ends pays out one coin as 100 points, with a sound on every second
   // coin, until bonuscount reaches 0.
   if ((bonuscount>0)&&(cursorofs>=110)) { score+=100;bonuscount--; if((sound==1)&&((bonuscount%2)==0)){hardhitsound.play();}}

if ((thetimer-cursortimer)>5) { cursortimer=thetimer;if (cursorofs<110) { cursorofs++; } if (cursorofs==89) { cursorofs=110; }if (cursorofs==67) { cursorofs=88; }
if (cursorofs==23) { cursorofs=44; } }


     if (bonusscreenflag) { shoottimer=thetimer;bonusscreenflag=false; }




    // A click is accepted only after 200 ticks and once every coin is paid. Setting endflag and
    // state 1 leads moveall to rebuild the same niveau as its normal layout, because bosslevel is
    // still set.
    if (((thetimer-shoottimer)>200) && (mouseclick==1)) {
    if (bonuscount==0) {
    statusflag=1;endflag=true;if(sound==1){intro.stop();} timerb=timer; anim_count=0; } }

    eqflag=false;
     bonusscreenflag2=true;

} // END OF BONUS SCREEN DRAW


/**
 * Draws the game-over frame over the last game frame, records the score in the hiscore table, and
 * waits for a click to return to the intro.
 */
public void gameover() {

     affichage();



	// The shadow of the title shape is drawn three times at 4-pixel offsets rotating with aa, in
	// black.
	t=(int)(4*Math.cos(aa))+(220*(int)(4*Math.sin(aa)));
	index=23578+t;
	index2=97981;
	for (int n=0;n<45;n++) {
	   for (int n2=0;n2<145;n2++) {
	      if (tex1[index2++]!=0xff000000) { screen[index]=0xFF000000; }
	      index++;
	   }
	   index+=220-145;
	   index2+=320-145;
	}
	t=(int)(4*Math.cos(-aa-1.0367255745000001))+(220*(int)(4*Math.sin(aa+1.0367255745000001)));
	index=23578+t;
	index2=97981;
	for (int n=0;n<45;n++) {
	   for (int n2=0;n2<145;n2++) {
	      if (tex1[index2++]!=0xff000000) { screen[index]=0xFF000000; }
	      index++;
	   }
	   index+=220-145;
	   index2+=320-145;
	}
	t=(int)(4*Math.cos(-aa+2.0734511490000003))+(220*(int)(4*Math.sin(-aa+2.0734511490000003)));
	index=23578+t;
	index2=97981;
	for (int n=0;n<45;n++) {
	   for (int n2=0;n2<145;n2++) {
	      if (tex1[index2++]!=0xff000000) { screen[index]=0xFF000000; }
	      index++;
	   }
	   index+=220-145;
	   index2+=320-145;
	}


   index=25346;
   index2=171*320;  // game over text
   copyblock(128,27,index2,index);
   // The score overwrites the first table entry it reaches, and lower entries are not moved down.
   // Since the method runs every frame, later frames find the same entry equal and write the same
   // values again.
   if (score>=hiscore1) { hiscore1=score; name1="PLAYER      ";
   } else {
   if (score>=hiscore2) { hiscore2=score; name2="PLAYER      ";
   } else {
   if (score>=hiscore3) { hiscore3=score; name3="PLAYER      ";
   }}}

   // Coming from a lost game, lives is negative, so the first frame restarts the click delay and
   // refills lives for the next game.
   if (lives<=0) { shoottimer=thetimer;lives=3; }
   if ((thetimer-shoottimer)>100) { if (mouseclick==1) {
      statusflag=20;introflag=true;intropage=0;
      shoottimer=thetimer;}}

} // END OF GAMEOVER DISPLAY


/**
 * Applies the effect of an item type and restarts the bonus-text timer. Types 10, 11 and 21 have
 * no branch here, so catching them only scores.
 */
public void applybonus(int b) {

           bontimer=thetimer;

           // Type 17 picks one of types 1 to 16 at random, which can include a warp or a destroyed
           // paddle.
           if (b==17) {
           t=r.nextInt();
           b=1 + (Math.abs(t)%16);
           }
           // The laser paddle cancels megafire and frees every caught ball, since the catch
           // ability is lost.
           if (b==1) {

              megafire=false;raqtype=1;
              for (int a2=0;a2<20;a2++) {
              	bbstickx[a2]=-1000;
                  if (bbstatus[a2]>0) {          // way to un-stick the ball
                     bbstatus[a2]=0;
                  }
              }

              if (sound==1) { lasersound.play(); }
           }
           if (b==2) {
              // Each enlarge adds 15 while the size is below 88, so sizes go 43, 58, 73, 88 and
              // then stop.
              if (raqsize<(43+15+30)) { raqsize=raqsize+15; }
            if(sound==1){enlargesound.play();}
           }
           if (b==3) {
              megafire=false;raqtype=2;
              if(sound==1){catchsound.play();}
           }
           // Slow-down scales by 0.8 only the speed components above 0.8 in size, so slow balls
           // are not affected.
           if (b==4) {
              for (int a2=0;a2<20;a2++) {
                  if (Math.abs(bbspeedx[a2])>0.8) { bbspeedx[a2]=bbspeedx[a2]*0.8f; }
                  if (Math.abs(bbspeedy[a2])>0.8) { bbspeedy[a2]=bbspeedy[a2]*0.8f; }
              }
              if(sound==1){slowsound.play();}
           }
           if (b==5) {
           	   for (int a2=0;a2<20;a2++) {
                  bbtype[a2]=1;
              }
           	bonustext="POWERBALL";showbonus=true;
              if(sound==1){powersound.play();}
           }
           // The split takes the highest active slot as the source and gives the first free slot a
           // copy turned +pi/12, while the source turns -pi/12. With no free slot nothing changes.
           if (b==6) {

        for (int a2=0;a2<20;a2++) {
            if (bbstatus[a2]!=-1) { u=a2; }
        }
        t=-1;
        for (int a2=0;a2<20;a2++) {
                  if (bbstatus[a2]==-1) {
                   if (t==-1) {
                                        bbstatus[a2]=0;bbtype[a2]=0;bbstickx[a2]=-1000;bby[a2]=bby[u];bbx[a2]=bbx[u];
                                        bbcaptimer[a2]=bbcaptimer[u];
                                        bbaccel[a2]=bbaccel[u];
                                    ballspeedx=bbspeedx[u];
                                    ballspeedy=bbspeedy[u];
                                    convtoangle();
                                    bangle=bangle+Math.PI/12;
                                    convtocoord();
                                        bbspeedx[a2]=ballspeedx;
                                        bbspeedy[a2]=ballspeedy;
                                    ballspeedx=bbspeedx[u];
                                    ballspeedy=bbspeedy[u];
                                    convtoangle();
                                    bangle=bangle-Math.PI/12;
                                    convtocoord();
                                        bbspeedx[u]=ballspeedx;
                                        bbspeedy[u]=ballspeedy;
                                        t=0;
                  }
                }
              }
              if(sound==1){splitsound.play();}
           }
           if (b==7) {
              // Each shrink takes 15 while the size is above 28, so 43 goes to 28, and 58 to 43
              // and then 28.
              if (raqsize>(43-15)) { raqsize=raqsize-15; }
              if(sound==1){shrinksound.play();}
           }
           if (b==8) {
              lives++;
              bonustext="EXTRA LIFE";showbonus=true;
              if(sound==1){lifesound.play();}
           }
           if (b==9) {
              bonustext="WARP TO NEXT LEVEL";showbonus=true;
              statusflag=1;
              if(sound==1){warpsound.play();}
           }
           // Destroying the paddle frees every caught ball and sets deathflag. Balls then fall
           // through the paddle row, and losing the last one costs a life.
           if (b==12) {
              bonustext="YOUR SHIP HAS BEEN DESTROYED";showbonus=true;
              if(sound==1){shrinksound.play();}
              if(sound==1){bombsound.play();}
              deathflag=true;
              megafire=false;
              for (int a2=0;a2<20;a2++) {
              	bbstickx[a2]=-1000;
                  if (bbstatus[a2]>0) {          // way to un-stick the ball
                     bbstatus[a2]=0;
                  }
              }
              raqtype=0;
           }
           if (b==13) {
           	   for (int a2=0;a2<20;a2++) {
                  bbtype[a2]=2;
              }
           	   bonustext="BOMB";showbonus=true;
           }
           // Every free slot gets a new ball from the highest active slot, its velocity turned by
           // defangle. defangle grows by 3pi/8+0.01 for every slot index, occupied or not, so slot
           // 1 turns about 1.188 rad and slot 2 about 2.376 rad before convtocoord snaps
           // near-horizontal results.
           if (b==14) {
           	   bonustext="MULTIBALL !!";showbonus=true;
        for (int a2=0;a2<20;a2++) {
            if (bbstatus[a2]!=-1) { u=a2; }
        }
        double defangle;
                                    defangle=0;
        for (int a2=0;a2<20;a2++) {
                  if (bbstatus[a2]==-1) {
                                        bbstatus[a2]=0;bbtype[a2]=0;bbstickx[a2]=-1000;bby[a2]=bby[u];bbx[a2]=bbx[u];
                                        bbcaptimer[a2]=bbcaptimer[u];
                                        bbaccel[a2]=bbaccel[u];
                                        bbspeedx[a2]=bbspeedx[u]*(float)balldirx[a2];
                                        bbspeedy[a2]=bbspeedy[u]*(float)balldiry[a2];
                                    ballspeedx=bbspeedx[u];
                                    ballspeedy=bbspeedy[u];
                                    convtoangle();
                                    bangle=bangle+defangle;
                                    convtocoord();
                                        bbspeedx[a2]=ballspeedx;
                                        bbspeedy[a2]=ballspeedy;
                  }
                  defangle+=3*Math.PI/8+0.01;
              }
              if(sound==1){multiballsound.play();}
           }
           if (b==15) {
           	   bonustext="EARTHQUAKE";showbonus=true;
           	   eqtimer=thetimer;eqflag=true;
           	   if(sound==1){earthquakesound.play();}
           }
           if (b==16) {
           	   bonustext="REVERSE MODE";showbonus=true;
           	   revtimer=thetimer;revflag=true;
           	   if(sound==1){shrinksound.play();}
           }
           if (b==18) {
           	    megafire=true;
           	    megafiretimer=thetimer;
           	    bonustext="MEGAFIRE";showbonus=true;
           		raqtype=1;
              for (int a2=0;a2<20;a2++) {
              	bbstickx[a2]=-1000;
                  if (bbstatus[a2]>0) {          // way to un-stick the ball
                     bbstatus[a2]=0;
                  }
              }
           	    if(sound==1){powersound.play();}
           	    if(sound==1){lasersound.play();}
           }
           if (b==19) {
           	    weirdballflag=true;
           	    weirdballtimer=thetimer;
           	    bonustext="MAD BALLS !";showbonus=true;
           	    if(sound==1){shrinksound.play();}
           	    if(sound==1){lostsound.play();}
           }
           if (b==20) {
           	    switchballflag=true;
           	    switchballtimer=thetimer;
           	    bonustext="TURNING BALLS !";showbonus=true;
           	    if(sound==1){shrinksound.play();}
           	    if(sound==1){lostsound.play();}
           }
           // A coin adds 10 points at once and one to the tally paid out after the next boss.
           if (b==100) {
                if(sound==1){coinsound.play();}
                score+=10;
                bonuscount+=1;
           }

} // end of applybonus()



/**
 * Rolls a drop for a broken brick. t is in 0 to 499, values above 460 give a coin, and values
 * under the running sum of the level's 21 weights give the type whose weight range holds t. With
 * the usual weights, which sum to 115, t = 20 falls in 15 to 24 and gives type 2; t = 300 drops
 * nothing.
 */
public void newbonus(int brick) {

   t=r.nextInt();t=Math.abs(t)%500;
   bondrop=0; // pick a drop randomly according to the level's weights
   u=0;

   if (t>460) {
      u=100;
   }
   for (int m=0;m<21;m++) {
      if ((t>=bondrop)&&(t<bondrop+bonusdrop[niveau][m])) {
         u=m+1;
      }
      bondrop+=bonusdrop[niveau][m];
   }
   t=0;
   if (u!=0) {
      for (int n=0;n<10;n++) {
         if (bonus[n*3]==0) {
            if (t==0) {
               bonus[n*3]=u;
               // The item starts at the brick's top-left pixel: column times 20 and row times 8.
               bonus[(n*3)+1]=((brick%11)*20);
               bonus[(n*3)+2]=(brick/11)<<3;
               t=1;
            }
         }
      }
   }


} // end of newbonus()


/**
 * Copies a sizex by sizey block from the 320-wide sheet into the 220-wide screen, skipping opaque
 * black source pixels so they act as transparent.
 */
public void copyblock(int sizex,int sizey,int src,int dst) {
for (int xaa=0;xaa<sizey;xaa++) {
    for (int xa=0;xa<sizex;xa++) {
     if (tex1[src]!=0xff000000) {
         screen[dst]=tex1[src];
     }
         dst++;
         src++;
    }
    dst+=width-sizex;
    src+=320-sizex;
}
} // procedure copyblock


/**
 * Like copyblock, but each copied pixel also marks the spot 7 rows down and 7 columns right with 1
 * if it is still empty; affichage later draws those marks as darkened background.
 */
public void copyblockshade(int sizex,int sizey,int src,int dst) {
for (int xaa=0;xaa<sizey;xaa++) {
    for (int xa=0;xa<sizex;xa++) {
     if (tex1[src]!=0xff000000) {
         screen[dst]=tex1[src];
   		if (screen[dst+(220*7)+7]==0) { screen[dst+(220*7)+7]=1; }
     }
         dst++;
         src++;
    }
    dst+=width-sizex;
    src+=320-sizex;
}
} // procedure copyblockshade


/**
 * Draws the block's shape in white with shadow marks; used for hit flashes.
 */
public void copyblockshadewhite(int sizex,int sizey,int src,int dst) {
for (int xaa=0;xaa<sizey;xaa++) {
    for (int xa=0;xa<sizex;xa++) {
     if (tex1[src]!=0xff000000) {
         screen[dst]=0xFFFFFFFF;
   		if (screen[dst+(220*7)+7]==0) { screen[dst+(220*7)+7]=1; }
     }
         dst++;
         src++;
    }
    dst+=width-sizex;
    src+=320-sizex;
}
} // procedure copyblockshadewhite


/**
 * Draws the block's shape in white without shadow marks.
 */
public void copyblockwhite(int sizex,int sizey,int src,int dst) {
for (int xaa=0;xaa<sizey;xaa++) {
    for (int xa=0;xa<sizex;xa++) {
     if (tex1[src]!=0xff000000) {
         screen[dst]=0xFFFFFFFF;
     }
         dst++;
         src++;
    }
    dst+=width-sizex;
    src+=320-sizex;
}
} // procedure copyblockwhite


/**
 * Draws text in the 5x5 font from sheet row 128, 6 pixels per character. A space maps to glyph 47
 * and most characters to their code minus 44, so '0' is glyph 4 and 'A' glyph 21. The characters !
 * / _ = * have fixed glyphs instead.
 */
public void affstring(String data,int pos) {
    int slen=data.length();
    if (data.length()!=0) {
       for (int n=0;n<slen;n++) {
          char getstr;
          int fnt;
          getstr=data.charAt(n);
          if (getstr==32) { fnt=2*16+15; } else { fnt=getstr-44;
          if (getstr==33) { fnt=16+4; } // !
          if (getstr==47) { fnt=3*16; }
          if (getstr==95) { fnt=3*16+1; }
          if (getstr==61) { fnt=3*16+2; }
          if (getstr==42) { fnt=3*16+3; }
          }
          int src=(128*320)+(fnt*6);
         for (int m=0;m<5;m++) {
            for (int l=0;l<5;l++) {
               if (tex1[src]!=0xff000000) { screen[pos]=tex1[src]; }
                  pos++;src++;
               }
               pos+=220-5;src+=320-5;
            }
            // After five glyph rows pos is five rows lower, so it steps back up and 6 columns
            // right for the next character.
            pos=pos-(220*5)+6;
      }
   }
} // end of affstring

/**
 * Same as affstring but writes into the output buffer with a 220-pixel stride.
 */
public void affstring2(String data,int pos) {
    int slen=data.length();
    if (data.length()!=0) {
       for (int n=0;n<slen;n++) {
          char getstr;
          int fnt;
          getstr=data.charAt(n);
          if (getstr==32) { fnt=2*16+15; } else { fnt=getstr-44;
          if (getstr==33) { fnt=16+4; } // !
          if (getstr==47) { fnt=3*16; }
          if (getstr==95) { fnt=3*16+1; }
          if (getstr==61) { fnt=3*16+2; }
          if (getstr==42) { fnt=3*16+3; }
          }
          int src=(128*320)+(fnt*6);
         for (int m=0;m<5;m++) {
            for (int l=0;l<5;l++) {
               if (tex1[src]!=0xff000000) { screen2[pos]=tex1[src]; }
                  pos++;src++;
               }
               pos+=220-5;src+=320-5;
            }
            pos=pos-(220*5)+6;
      }
   }
} // end of affstring2




/**
 * Turns the current ball speed into a length and an angle in -pi to pi, negative when moving up.
 * For example, vx -0.06 and vy -0.08 give speed 0.1 and angle -acos(-0.6) = -2.214. A zero speed
 * leaves bangle as it was.
 */
public void convtoangle() {
bspeed=Math.sqrt((ballspeedx*ballspeedx)+(ballspeedy*ballspeedy));
if (bspeed!=0) {
bangle=Math.acos(ballspeedx/bspeed);
}
if (ballspeedy<0) { bangle=-bangle; }
}

public void convtocoord() {
// keep the ball from moving too close to horizontal
double testa;
testa=Math.cos(bangle);
// Any angle within 22.5 degrees (pi/8) of horizontal is snapped to +-pi/8 or +-7pi/8. Up or down
// is chosen from the sign of ballspeedy, with 0 counted as down.
if (testa>Math.cos(Math.PI/8)) { if (ballspeedy>=0) { bangle=Math.PI/8; }}
if (testa>Math.cos(Math.PI/8)) { if (ballspeedy<0) { bangle=-Math.PI/8; }}
if (testa<-Math.cos(Math.PI/8)) { if (ballspeedy>=0) { bangle=7*Math.PI/8;}}
if (testa<-Math.cos(Math.PI/8)) { if (ballspeedy<0) { bangle=-7*Math.PI/8;}}

// For example, vx 0.1 and vy -0.02 give angle -0.197, whose cosine 0.981 exceeds cos(pi/8) =
// 0.924, so the angle becomes -pi/8 and the speed comes back as 0.094, -0.039 at the same length
// 0.102.
ballspeedx=(float)(bspeed*(Math.cos(bangle)));
ballspeedy=(float)(bspeed*(Math.sin(bangle)));
}

public void explode(int onx,int ony) {
// The ball centre picks the cell; for example, a ball at (47,61) explodes at column (47+3)/20 = 2,
// row (61+3)>>3 = 8.
int expx=(onx+3)/20;
int expy=Math.min((ony+3)>>3,29);

  bexplode=true;
  // This strikes every cell within two columns and two rows of the ball centre except the centre
  // and the four corners, 20 cells in all. Bounds keep columns 0..10 and rows 0..24 so no
  // neighbour wraps into another row. A ball on the paddle, below the 30 rows, explodes in row 29.
  if (expx>0) { colbrique((expy*11)+expx-1); }
  if (expx>0) { if (expy>0) { colbrique((expy*11)+expx-11-1); }}
  if (expx>0) { if (expy<25-1) {colbrique((expy*11)+expx+11-1);}}
  if (expx<11-1) { colbrique((expy*11)+expx+1); }
  if (expx<11-1) { if (expy>0) { colbrique((expy*11)+expx-11+1); }}
  if (expx<11-1) { if (expy<25-1) {colbrique((expy*11)+expx+11+1);}}
  if (expy>0) { colbrique((expy*11)+expx-11); }
  if (expy<25-1) { colbrique((expy*11)+expx+11); }
  if (expx>1) { colbrique((expy*11)+expx-2); }
  if (expx>1) { if (expy>0) {colbrique((expy*11)+expx-11-2);}}
  if (expx>1) { if (expy<25-1) {colbrique((expy*11)+expx+11-2);}}
  if (expx<11-2) { colbrique((expy*11)+expx+2); }
  if (expx<11-2) { if (expy>0) {colbrique((expy*11)+expx-11+2);}}
  if (expx<11-2) { if (expy<25-1) {colbrique((expy*11)+expx+11+2);}}
  if (expy>1) { colbrique((expy*11)+expx-22); }
  if (expy>1) { if (expx>0) { colbrique((expy*11)+expx-22-1); }}
  if (expy>1) { if (expx<11-1) { colbrique((expy*11)+expx-22+1); }}
  if (expy<25-2) { colbrique((expy*11)+expx+22); }
  if (expy<25-2) { if (expx>0) { colbrique((expy*11)+expx+22-1); }}
  if (expy<25-2) { if (expx<11-1) { colbrique((expy*11)+expx+22+1); }}


  // Clearing the flag makes later colbrique calls apply normal hits again.
  bexplode=false;
} // PROC EXPLODE(BALL)

/**
 * Builds the level background from a 64x64 tile chosen from five in sheet row 242 by (niveau+2)%5,
 * so niveau 0 uses the third tile. It then darkens the left and top border strips.
 */
public void generate_back() {
// create one background
				index=242*320+(64*((niveau+2)%5));index2=0;
    			// Copies the tile three times across and four times down; 14080 is 64 rows of 220
    			// pixels.
    			for (int n=0;n<64;n++) {
       			for (int n2=0;n2<64;n2++) {
          			valpix=tex1[index++];
      				background[index2]=valpix;
      				background[index2+64]=valpix;
      				background[index2+128]=valpix;
      				background[index2+14080]=valpix;
      				background[index2+14080+64]=valpix;
      				background[index2+14080+128]=valpix;
      				background[index2+28160]=valpix;
      				background[index2+28160+64]=valpix;
      				background[index2+28160+128]=valpix;
      				background[index2+42240]=valpix;
      				background[index2+42240+64]=valpix;
      				background[index2+42240+128]=valpix;
         			index2++;
                   }index+=320-64;index2+=220-64;
					}

// fill the right edge
   					index=0+128;
					// Columns 192 to 219 are not covered by the three tiles, so each row copies
					// columns 128 to 155 of the same row 64 pixels to the right.
					for (int n1=0;n1<64*4;n1++) {
						for (int n2=0;n2<28;n2++) {
                 				valpix=background[index];
      							background[index+64]=valpix;
            					index++;
                 		}
                 		index+=192;
					}

// darken background
				index=0;
    			// Darkens the left 10 columns and the top 10 rows by 8 per channel; affichage's
    			// fill leaves shadows in these strips undarkened because of this.
    			for (int n=0;n<256;n++) {
       			for (int n2=0;n2<10;n2++) {
                 valpix=background[index];
                 valpix=valpix-(8*65536)-(8*256)-8;
                 background[index]=valpix;
            	   index++;
                }
                index+=210;
            }
				index=10;
    			for (int n=0;n<10;n++) {
       			for (int n2=0;n2<210;n2++) {
                 valpix=background[index];
                 valpix=valpix-(8*65536)-(8*256)-8;
                 background[index]=valpix;
            	   index++;
                }
                index+=10;
            }



} // end of generate background


/**
 * Scales `screen` into screen2 for the output mode and then flips scrswitch. During an earthquake
 * the source starts 0 to 3 rows lower, which shakes the picture upward into the spare rows.
 */
public void makescreen () {

index=0;
index2=0;
if (eqflag) {
	 t=r.nextInt();
	 t=Math.abs(t)%4;
	 index2+=t*220;
}

     if (size==0) {

         // In high quality outside the intro, each source pixel fills a 2x2 block; index+440 is
         // the pixel one output row below, and each source row ends by skipping that doubled row.
         if ((!lowqual)&&(!introflag2)) { // full 2x2 pixel doubling
            for (int l2=0;l2<height;l2++) {
               for (int m2=0;m2<width;m2++) {
                  colval=screen[index2];
                  screen2[index]=colval;
                  screen2[index+440]=colval;
                  index++;
                  screen2[index]=colval;
                  screen2[index+440]=colval;
                  index++;
                  index2++;
               }
                 index+=440;
            }
        } else {
         // Low quality and the intro write only a diagonal pair of each 2x2 block. This frame
         // writes the top-left and bottom-right pixels, and the next frame writes the other two,
         // starting one column in.
         if (scrswitch==0) {
            for (int l2=0;l2<height;l2++) {
               for (int m2=0;m2<width;m2++) {
                  colval=screen[index2];
                  screen2[index]=colval;
                  screen2[index+441]=colval;
                  index+=2;
                  index2++;
               }
                 index+=440;
            }
            } else {
            index++;
            for (int l2=0;l2<height;l2++) {
               for (int m2=0;m2<width;m2++) {
                  colval=screen[index2];
                  screen2[index]=colval;
                  screen2[index+439]=colval;
                  index+=2;
                  index2++;
               }
                 index+=440;
            }
         }
        }
     }

     // These modes copy 1:1 at 220x256. Low quality copies only half the pixels in a checkerboard,
     // alternating each frame, and reads them without the shake offset.
     if ((size==1)||(size==3)||(size==4)) {  // 220x256 simple mode

         if (lowqual) {
         if (scrswitch==0) {
           for (int l2=0;l2<height>>1;l2++) {
               for (int m2=0;m2<width>>1;m2++) {
                  colval=screen[index];
                  screen2[index]=colval;
                  colval=screen[index+221];
                  screen2[index+221]=colval;
                  index+=2;
               }
                 index+=220;
            }
            } else {
            index++;
            for (int l2=0;l2<height>>1;l2++) {
               for (int m2=0;m2<width>>1;m2++) {
                  colval=screen[index];
                  screen2[index]=colval;
                  colval=screen[index+219];
                  screen2[index+219]=colval;
                  index+=2;
               }
                 index+=220;
            }
         }
         } else {
           for (int l2=0;l2<height;l2++) {
               for (int m2=0;m2<width;m2++) {
                  colval=screen[index2];
                  screen2[index]=colval;
                  index++;index2++;
               }
         }
         }



     }

     // Size 2 triples each pixel. The alternating pattern writes 5 of the 9 pixels of each block
     // in one frame and the other 4 in the next.
     if (size==2) {

         if ((!lowqual)&&(!introflag2)) { // full 3x3 pixel tripling
            for (int l2=0;l2<height;l2++) {
               for (int m2=0;m2<width;m2++) {
                  colval=screen[index2];
                  screen2[index]=colval;
                  screen2[index+660]=colval;
                  screen2[index+1320]=colval;
                  index++;
                  screen2[index]=colval;
                  screen2[index+660]=colval;
                  screen2[index+1320]=colval;
                  index++;
                  screen2[index]=colval;
                  screen2[index+660]=colval;
                  screen2[index+1320]=colval;
                  index++;
                  index2++;
               }
                 index+=1320;
            }
        } else {
         if (scrswitch==0) {
            for (int l2=0;l2<height;l2++) {
               for (int m2=0;m2<width;m2++) {
                  colval=screen[index2];
                  screen2[index]=colval;
                  screen2[index+2]=colval;
                  screen2[index+1320]=colval;
                  screen2[index+661]=colval;
                  screen2[index+1320+2]=colval;
                  index+=3;
                  index2++;
               }
                 index+=1320;
            }
            } else {
            index++;
            for (int l2=0;l2<height;l2++) {
               for (int m2=0;m2<width;m2++) {
                  colval=screen[index2];
                  screen2[index]=colval;
                  screen2[index+659]=colval;
                  screen2[index+661]=colval;
                  screen2[index+1320]=colval;
                  index+=3;
                  index2++;
               }
                 index+=1320;
            }
         }
        }
     }


// alternate software screen framebuffers
 t=scrswitch;
 // Alternates the checkerboard half for the next frame.
 if (t==0) { scrswitch=1; }
 if (t==1) { scrswitch=0; }

} // proc makescreen()


public void afftopline() {

// draw score
index=224;index2=(120*320)+61;  // score label
// Draws the score label and seven digits right to left from column 76 of the first pixel row; a
// score of 1234 shows as 0001234.
copyblock(32,7,index2,index);
index3=296;
t=score;
 for (int m=0;m<7;m++) {
      u=t-((t/10)*10);
      t=t/10;
      index2=(120*320)+u*6;  // numbers here
      index=index3;
      copyblock(5,7,index2,index);
      index3-=6;  }


// draw level number

index=392;index2=(120*320)+95;  // level label
copyblock(33,7,index2,index);
index3=434;
t=niveau+1;
 // The level number is niveau+1 in two digits.
 for (int m=0;m<2;m++) {
      u=t-((t/10)*10);
      t=t/10;
      index2=(120*320)+u*6;  // numbers here
      index=index3;
      copyblock(5,7,index2,index);
      index3-=6;  }

// show remaining lives
index=320;index2=(120*320)+129;  // lives label
copyblock(30,7,index2,index);
index3=362;
// Lives are shown in two digits, so 3 appears as 03.
t=lives;
 for (int m=0;m<2;m++) {
      u=t-((t/10)*10);
      t=t/10;
      index2=(120*320)+u*6;  // numbers here
      index=index3;
      copyblock(5,7,index2,index);
      index3-=6;  }


}  // end of afftopline

/**
 * Reads the level image, 22 pixels wide and 2000 rows, in the same format and bottom-up order as
 * the other loaders. Its first 9 rows hold a 144-colour palette, and from row 41 each level takes
 * 25 rows followed by 3 unused rows. Each level cell is read from every second pixel and becomes
 * the index of its colour in the palette. On a read error the method returns before building any
 * level.
 */
public void loadlevels () {

   int lvlpixels[]=new int[176000];
   int[]  palette=new int[160];


 try {

               URL u=getClass().getResource("lvl.dat");
               URLConnection plopconn;
               plopconn=u.openConnection();
               plopconn.connect();
               InputStream plopinput=plopconn.getInputStream();
               BufferedInputStream plopbuffer=new BufferedInputStream(plopinput,176018);
               DataInputStream plopstream=new DataInputStream(plopbuffer);
               index=22*1999;
               plopstream.skip(17);
               for (int n=0;n<50*40;n++) {
                  for (int m=0;m<22;m++) {
                     plopstream.skip(1); // skip one byte per 32-bit pixel
                     cha=plopstream.readUnsignedByte();
                     chb=plopstream.readUnsignedByte();
                     chc=plopstream.readUnsignedByte();
                     valpix=(cha&0xFF)|((chb&0xFF)<<8)|((chc&0xFF)<<16)|0xFF000000;
                     lvlpixels[index++]=valpix;
                  }
                  index-=2*22;
               }
               plopstream.close();
 }

 catch (IOException e) { System.out.println(e); return; }

   // brick palette: 9 rows of 16 colours
   index=0;index2=0;
   // Each of the 9 palette rows holds 16 colours at its left, and the remaining 6 pixels of the
   // row are skipped.
   for (int s=0;s<9;s++) {
      for (int c=0;c<16;c++) {
         palette[index2++]=lvlpixels[index++];
      }
   index+=22-16;
   }

   // niveau serves as the level counter here and is left at 50; state 10 sets it back to 0 before
   // any play.
   index=41*22;
   niveau=0;
   for (int m=0;m<50;m++) {
      for (int m0=0;m0<25;m0++) {
         for (int l1=0;l1<11;l1++) {
            int data=lvlpixels[index];
             int code=-1;
             // The whole palette is searched without stopping, so a colour listed twice yields its
             // last index. A colour not in the palette gives -1, an empty cell.
             for (int l3=0;l3<16*9;l3++) {
                if (palette[l3]==data) {
                   code=l3;
                }
             }
             levels[niveau][m0][l1]=code;
            index+=2;
         }
      }
      niveau++;
      index+=3*22;
   }

} // END OF loadlevels()


    /**
     * Starts the thread that drives the repaints, unless one is already running.
     */
    public void start () {
        if (thread1 == null) {
            thread1 = new Thread(this);
            thread1.start();
        }
    }

    /**
     * Clearing thread1 makes the loop in run end at its next check.
     */
    public void stop() {
    	if(sound==1){intro.stop();}
        thread1 = null;
    }

    /**
     * Timing loop. It counts 20 ms game ticks against the system clock, adds them to thetimer and
     * the pending counters, and requests repaints so that paint and moveall consume the ticks.
     */
    public void run() {
        repaint();
        anim_count3=0;
        anim_count=0;
        for (int n=0;n<20;n++) {
        frameregulate[n]=1;
        }
        timerb=(int)System.currentTimeMillis();
        oldtimer=timerb;
        stimer=timerb;
        fpstimer=timerb;cursortimer=0;introcursortimer=0;
        regulindex=0;

        // The loop runs while thread1 still names this thread; stop ends it by clearing the field.
        while (Thread.currentThread() == thread1) {

            int i;
            if (!pauseflag) {

            timer=(int)System.currentTimeMillis();
            // After a gap of more than 520 ms, or if the int clock wraps backward, the reference
            // time jumps to now, dropping the missed ticks instead of replaying them.
            if ((timer-timerb)>520) {
                timerb=timer;
            }
            if ((timer-timerb)<0) {
            	timerb=timer;
            }
            // At most 8 ticks are added per pass, each only while more than 20 ms remain behind
            // the clock.
            for (int nn=0;nn<8;nn++) {
            if ((timer-timerb)>20) {  // one game tick every 20 ms
                  timerb+=20;
                  thetimer++;
                  anim_count++;
                  anim_count3++;
                  fpsanimcount++;
            }
            }
            // anim_count3 is kept between 0 and 8 because moveall both reads and decrements it.
            if (anim_count3>8) {anim_count3=0;}
            if (anim_count3<0) {anim_count3=0;}
            // Once a second, the frame and tick counts are published for the debug display and
            // restarted.
            if ((timer-fpstimer)>1000) {
                fpsval=fpscount;fpsanimval=fpsanimcount;
                fpscount=0;fpsanimcount=0;
                fpstimer=timer;
            }

            }

             // In this mode all pending ticks go into one repaint, followed by a 10 ms sleep.
             if (jerkyflag) {
                   i=anim_count3;anim_count=i;
                   if (anim_count!=0) {
                        repaint();
                   try { Thread.sleep (10); }
                   catch (InterruptedException e) { }
            }
         } else {
             // In this mode the pending ticks are spread over up to four repaints, each taking a
             // share of what is left: first i/4, then a third, then a half, then the rest. For
             // example, 7 pending ticks become 1, 2, 2 and 2.
             if (anim_count3<=8) { // spread the pending ticks over up to four repaints

            timerdif=(timerdif/4);

                i=anim_count3;
                anim_count=(i>>2);
                i=i-anim_count;
                if (anim_count!=0) {
                repaint();
                try { Thread.sleep (10); }
                catch (InterruptedException e) { }
            }
            anim_count=(i/3);
                i=i-anim_count;
                if (anim_count!=0) {
                repaint();
                try { Thread.sleep (10); }
                catch (InterruptedException e) { }
            }
            anim_count=(i>>1);
                i=i-anim_count;
                if (anim_count!=0) {
                repaint();
                try { Thread.sleep (10); }
                catch (InterruptedException e) { }
            }
            anim_count=i;
                if (anim_count!=0) {
                repaint();
                try { Thread.sleep (10); }
                catch (InterruptedException e) { }
            }
             }
         }
        }
    }

    /**
     * Tracks the button state and whether the pointer is inside the applet; gamecontrol uses both.
     */
    protected void processMouseEvent (MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
             mouseclick=1;
             break;
        case MouseEvent.MOUSE_RELEASED:
             mouseclick=0;
             break;
        case MouseEvent.MOUSE_ENTERED:
             mouseinside=true;
             break;
        case MouseEvent.MOUSE_EXITED:
             mouseinside=false;
             break;
        }
        super.processMouseEvent (e);
    }

    /**
     * Converts window coordinates to the 220x256 game grid by dividing by the scale factor of the
     * output mode.
     */
    protected void processMouseMotionEvent (MouseEvent e) {
        if ((e.getID() == MouseEvent.MOUSE_MOVED)||(e.getID() == MouseEvent.MOUSE_DRAGGED)) {
             if ((size==0)||(size==3)) { mousex=e.getX()>>1;mousey=e.getY()>>1; }
             if (size==1) { mousex=e.getX();mousey=e.getY(); }
             if ((size==2)||(size==4)) { mousex=e.getX()/3;mousey=e.getY()/3; }
        }
        super.processMouseMotionEvent (e);
    }

    /**
     * Keys toggle low quality (s), pause (p), debug display (d) and repaint mode (j). In debug, l
     * adds a life and w clears the grid, kills the boss and adds five coins. Escape returns to the
     * intro and restarts its timers.
     */
    protected void processKeyEvent (KeyEvent e) {
    	if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyChar() == 's'){ lowqual=!lowqual;}
    	if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyChar() == 'p'){ pauseflag=!pauseflag;}
    	if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyChar() == 'd'){ debugflag=!debugflag;}
    	if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyChar() == 'j'){ jerkyflag=!jerkyflag;}
    	if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyChar() == 'l'){ if (debugflag) { lives++; } }
    	if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyChar() == 'w'){ if (debugflag) { for (int c=0;c<330;c++) { level[c]=-1; } bosslife=0;bonuscount+=5;  } }
    	if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyChar() == '\u001B'){ statusflag=20;introflag=true;cursorofs=0;
    	shoottimer=thetimer;
    	cursortimer=thetimer;
    	introcursortimer=thetimer;
    	}
        super.processKeyEvent (e);
    }

}
