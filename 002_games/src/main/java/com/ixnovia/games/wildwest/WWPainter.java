/*
 * Loads the game's images from the resource root once, then on every paint redraws the whole
 * screen from the WWGame singleton. Drawing order sets the layering: background, slot 0 and the
 * back of slot 1, the bar front, the rest of slot 1, slots 3 and 2, the cactus, slots 4 and 5,
 * then bullets, life bar, text strip, shot flash, gun, score and the game-over image on top. A
 * slot shows nothing when empty or post-killed, and a firing figure is drawn with its threatening
 * image, plus a muzzle flash except in slot 0. destroy drops the images, so init must run again
 * before the next paint.
 */
package com.ixnovia.games.wildwest;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WWPainter
{
    private Image bg;
    private Image gun;
    private Image load;
    private Image text;
    private Image shot;
    private Image shot_big;
    private Image shot_mid;
    private Image shot_small;
    private Image cactus;
    private Image barFront;
    private Image over;
    private Image ch21;
    private Image ch22;
    private Image ch23;
    private Image ch41;
    private Image ch42;
    private Image ch431;
    private Image ch432;
    private Image ch51;
    private Image ch52;
    private Image ch53;
    private Image ch61;
    private Image ch62;
    private Image ch63;
    private Image ch71;
    private Image ch72;
    private Image ch73;
    private Image ch91;
    private Image ch92;
    private Image ch93;
    
    public void init() {
    	// One IOException ends the sequence, so every image after the failing one stays null; the
    	// error is only printed.
    	try {
    		bg = Image.createImage("/bg.png");
    		gun = Image.createImage("/gun.png");
    		load = Image.createImage("/load.png");
    		shot = Image.createImage("/shot.png");
    		text = Image.createImage("/text.png");
    		shot_big = Image.createImage("/sbig.png");
    		shot_mid = Image.createImage("/smid.png");
    		shot_small = Image.createImage("/ssmall.png");
    		cactus = Image.createImage("/cac.png");
    		barFront = Image.createImage("/wbf.png");
    		over = Image.createImage("/over.png");
    		ch21 = Image.createImage("/21.png");
    		ch22 = Image.createImage("/22.png");
    		ch23 = Image.createImage("/23.png");
    		ch41 = Image.createImage("/41.png");
    		ch42 = Image.createImage("/42.png");
    		ch431 = Image.createImage("/431.png");
    		ch432 = Image.createImage("/432.png");
    		ch51 = Image.createImage("/51.png");
    		ch52 = Image.createImage("/52.png");
    		ch53 = Image.createImage("/53.png");
    		ch61 = Image.createImage("/61.png");
    		ch62 = Image.createImage("/62.png");
    		ch63 = Image.createImage("/63.png");
    		ch71 = Image.createImage("/71.png");
    		ch72 = Image.createImage("/72.png");
    		ch73 = Image.createImage("/73.png");
    		ch91 = Image.createImage("/91.png");
    		ch92 = Image.createImage("/92.png");
    		ch93 = Image.createImage("/93.png");
    	}
    	catch (IOException exIN) {
    		System.out.println("error in painter init : " + exIN);
    	}
    }
    
    
    public void destroy() {
        bg=null	;
        gun=null;
        load=null;
        shot=null;
        shot_big=null;
        shot_mid=null;
        shot_small=null;
        cactus=null;
        barFront=null;
        over=null;
        ch21=null;
        ch22=null;
        ch23=null;
        ch41=null;
        ch42=null;
        ch431=null;
        ch432=null;
        ch51=null;
        ch52=null;
        ch53=null;
        ch61=null;
        ch62=null;
        ch63=null;
        ch71=null;
        ch72=null;
        ch73=null;
        ch91=null;
        ch92=null;
        ch93=null;
    }
    
    
    public void paint(final Graphics g) {
        // The whole scene is redrawn on each call, starting with the background at the origin.
        g.drawImage(bg, 0, 0, Graphics.LEFT| Graphics.TOP);
        WWGame game = WWGame.getGame();
        //paint any without regard to overlapping. only sort out the topmost stuff.
        //buddy 0
        if(game.getBuddyState(0)==WWGame.FIGURE_EMPTY || game.getBuddyState(0)==WWGame.FIGURE_POST_KILLED){
        	//don't paint nutting.
        } else
        if(game.getBuddyState(0)==WWGame.FIGURE_FRIENDLY){
        	g.drawImage(ch21,86,51,Graphics.LEFT| Graphics.TOP);
        } else
        if(game.getBuddyState(0)==WWGame.FIGURE_THREATENING){
        	// Slot 0 uses the same image for threatening and firing, with no flash drawn.
        	g.drawImage(ch22,86,51,Graphics.LEFT| Graphics.TOP);
        } else 
        if(game.getBuddyState(0)==WWGame.FIGURE_FIRING){
        	g.drawImage(ch22,86,51,Graphics.LEFT| Graphics.TOP);
        } else
        if(game.getBuddyState(0)==WWGame.FIGURE_KILLED){
        	g.drawImage(ch23,87,93,Graphics.LEFT| Graphics.TOP);
        }
        //buddy 1 - parts behind the bar front
        if(game.getBuddyState(1)==WWGame.FIGURE_EMPTY || game.getBuddyState(1)==WWGame.FIGURE_POST_KILLED){
        	//don't paint nutting.
        } else
        if(game.getBuddyState(1)==WWGame.FIGURE_FRIENDLY){
        	// Slot 1 is split around the bar front: the friendly figure and the first killed image
        	// are drawn before it, so the bar covers them where they overlap, while the
        	// threatening figure, its flash and the second killed image are drawn after it.
        	g.drawImage(ch41,33,53,Graphics.LEFT| Graphics.TOP);
        } else
        if(game.getBuddyState(1)==WWGame.FIGURE_THREATENING){
        } else 
        if(game.getBuddyState(1)==WWGame.FIGURE_FIRING){
        } else
        if(game.getBuddyState(1)==WWGame.FIGURE_KILLED){
        	g.drawImage(ch431,25,85,Graphics.LEFT| Graphics.TOP);
        }
        //bar front, covering what is behind it.
        g.drawImage(barFront,0,52,Graphics.LEFT| Graphics.TOP);
        
        //buddy 1 - parts in front of the bar front
        if(game.getBuddyState(1)==WWGame.FIGURE_FRIENDLY){
        } else
        if(game.getBuddyState(1)==WWGame.FIGURE_THREATENING){
        	g.drawImage(ch42,35,56,Graphics.LEFT| Graphics.TOP);
        } else 
        if(game.getBuddyState(1)==WWGame.FIGURE_FIRING){
        	 g.drawImage(ch42,35,56,Graphics.LEFT| Graphics.TOP);
        	g.drawImage(shot_small,48,76,Graphics.LEFT| Graphics.TOP);
        } else
        if(game.getBuddyState(1)==WWGame.FIGURE_KILLED){
        	g.drawImage(ch432,25,96,Graphics.LEFT| Graphics.TOP);
        }
        
        //buddy 3
        if(game.getBuddyState(3)==WWGame.FIGURE_EMPTY || game.getBuddyState(3)==WWGame.FIGURE_POST_KILLED){
        	//don't paint nutting.
        } else
        if(game.getBuddyState(3)==WWGame.FIGURE_FRIENDLY){
        	g.drawImage(ch61,137,54,Graphics.LEFT| Graphics.TOP);
        } else
        if(game.getBuddyState(3)==WWGame.FIGURE_THREATENING){
        	// Slots 3 and 2 share a pattern: threatening and firing use the same image, firing
        	// adds a flash, and the killed image has its own position.
        	g.drawImage(ch62,133,56,Graphics.LEFT| Graphics.TOP);
        } else 
        if(game.getBuddyState(3)==WWGame.FIGURE_FIRING){
        	g.drawImage(ch62,133,56,Graphics.LEFT| Graphics.TOP);
        	g.drawImage(shot_small,148,79,Graphics.LEFT| Graphics.TOP);
        } else
        if(game.getBuddyState(3)==WWGame.FIGURE_KILLED){
        	g.drawImage(ch63,136,95,Graphics.LEFT| Graphics.TOP);
        }
        
        
        //buddy 2
        if(game.getBuddyState(2)==WWGame.FIGURE_EMPTY || game.getBuddyState(2)==WWGame.FIGURE_POST_KILLED){
        	//don't paint nutting.
        } else
        if(game.getBuddyState(2)==WWGame.FIGURE_FRIENDLY){
        	g.drawImage(ch51,76,104,Graphics.LEFT| Graphics.TOP);
        } else
        if(game.getBuddyState(2)==WWGame.FIGURE_THREATENING){
        	g.drawImage(ch52,74,99,Graphics.LEFT| Graphics.TOP);
        } else 
        if(game.getBuddyState(2)==WWGame.FIGURE_FIRING){
        	g.drawImage(ch52,74,99,Graphics.LEFT| Graphics.TOP);
        	g.drawImage(shot_mid,78,119,Graphics.LEFT| Graphics.TOP);
        } else
        if(game.getBuddyState(2)==WWGame.FIGURE_KILLED){
        	g.drawImage(ch53,35,140,Graphics.LEFT| Graphics.TOP);
        }
        //cactus is here, 
		g.drawImage(cactus,96,89,Graphics.LEFT| Graphics.TOP);
        
        	//buddy 4
        if(game.getBuddyState(4)==WWGame.FIGURE_EMPTY || game.getBuddyState(4)==WWGame.FIGURE_POST_KILLED){
        	//don't paint nutting.
        } else
        if(game.getBuddyState(4)==WWGame.FIGURE_FRIENDLY){
        	// Slots 4 and 5 are drawn after the cactus, so they lie over it; a threatening figure
        	// keeps its friendly image and adds a second image on top, and firing adds a large
        	// flash as well.
        	g.drawImage(ch71,0,115,Graphics.LEFT| Graphics.TOP);
        } else
        if(game.getBuddyState(4)==WWGame.FIGURE_THREATENING){
        	g.drawImage(ch71,0,115,Graphics.LEFT| Graphics.TOP);
        	g.drawImage(ch72,40,175,Graphics.LEFT| Graphics.TOP);
        } else 
        if(game.getBuddyState(4)==WWGame.FIGURE_FIRING){
        	g.drawImage(ch71,0,115,Graphics.LEFT| Graphics.TOP);
        	g.drawImage(ch72,40,175,Graphics.LEFT| Graphics.TOP);
        	g.drawImage(shot_big,28,170,Graphics.LEFT| Graphics.TOP);
        } else
        if(game.getBuddyState(4)==WWGame.FIGURE_KILLED){
        	g.drawImage(ch73,0,123,Graphics.LEFT| Graphics.TOP);
        }
        
    	//buddy 5
        if(game.getBuddyState(5)==WWGame.FIGURE_EMPTY || game.getBuddyState(5)==WWGame.FIGURE_POST_KILLED){
        	//don't paint nutting.
        } else
        if(game.getBuddyState(5)==WWGame.FIGURE_FRIENDLY){
        	g.drawImage(ch91,126,117,Graphics.LEFT| Graphics.TOP);
        } else
        if(game.getBuddyState(5)==WWGame.FIGURE_THREATENING){
        	g.drawImage(ch91,126,117,Graphics.LEFT| Graphics.TOP);
        	g.drawImage(ch92,142,165,Graphics.LEFT| Graphics.TOP);
        } else 
        if(game.getBuddyState(5)==WWGame.FIGURE_FIRING){
        	g.drawImage(ch91,126,117,Graphics.LEFT| Graphics.TOP);
        	g.drawImage(ch92,142,165,Graphics.LEFT| Graphics.TOP);
        	g.drawImage(shot_big,126,150,Graphics.LEFT| Graphics.TOP);
        } else
        if(game.getBuddyState(5)==WWGame.FIGURE_KILLED){
        	g.drawImage(ch93,126,117,Graphics.LEFT| Graphics.TOP);
        }
        //now the foreground stuff, like the lifebar, ammo, gun, textbar, etc.
        //ammcount and remaining bullets.
        int bullets = WWGame.MAX_SHOTS - game.getShots();
        for(int i=bullets;i<WWGame.MAX_SHOTS;i++){
        	g.drawImage(load,2,112+i*(load.getHeight()+2),Graphics.LEFT | Graphics.TOP);
        }
        //life bar
        g.setColor(0xEF0000);
        // The bar is 80 pixels tall at full health and grows upward from y = 192, its height being
        // 80 × health / 100 with integer division. Example: health 50 gives height 40 drawn from y
        // = 152.
        g.fillRect(169, 112 + 80-80*game.getHealth()/100, 5, 80*game.getHealth()/100);
        g.drawImage(text,1,195,Graphics.LEFT| Graphics.TOP);
        // The flash shows for 100 ms after a shot and is drawn before the gun, so the gun sits
        // over it.
        if(game.shotVisible()){
        	g.drawImage(shot,77,122,Graphics.LEFT | Graphics.TOP);
        }
        g.drawImage(gun,70,138,Graphics.LEFT | Graphics.TOP);
        
        g.setColor(0xFFFFFF);
        // The arguments are the MIDP constants for a monospace face, plain style and small size.
        Font f = Font.getFont(32, 0, 8);
        g.setFont(f);
        // Centred across a 176-pixel width with the text's bottom at y = 210. Example: a string 30
        // pixels wide starts at x = 73.
        g.drawString(""+game.getScore(),(176-f.stringWidth(""+game.getScore()))/2,208-f.getHeight() + 2,Graphics.LEFT | Graphics.TOP);
        
        //paint the game over when over.
        if(game.isGameOver()){
        	// Drawn last so the game-over image sits above everything else.
        	g.drawImage(over,5,30,Graphics.LEFT | Graphics.TOP);
        }
    }
}
