import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MemoryCanvas extends Canvas implements CommandListener {
	private static Command   newGameCommand = new Command("New Game", Command.SCREEN, 0); 
	private static Command   exitCommand  = new Command("Exit", Command.SCREEN, 0); 
	/**
	 * Indexed [horizontal][vertical][field]. Field 0 is the card value and sprite frame: 0-17 for
	 * cards, 19 once matched. Field 1 is 1 when the card is face up.
	 */
	private static int [][][]cells = new int[6][6][2];
	private static Image     background;
    private static Image     spriteSheet;
    private static Sprite    sprite;
    private static Random    randomX = new Random();
    private static int selectedValue = -1;
    private static int firstCol;
    private static int firstRow;
	private static DelayedRepaint flipTimer;
	private static int moves=0;
	private static MemoryTrial midlet;
	
	MemoryCanvas(MemoryTrial m) {
		midlet=m;
		clearCells();//clear all	
		     
	    try{
	        background = Image.createImage("/background.gif");
	        spriteSheet = Image.createImage("/memorysprites.gif");
	    }catch (Exception e) { }
	      
        try{
            sprite = new Sprite(spriteSheet, 30, 30);
    	}catch (Exception e) { }
    	
        // add commands
        addCommand( newGameCommand );
        addCommand( exitCommand );
        setCommandListener( this );
       
        flipTimer = new DelayedRepaint(this);
        
        reset();
	}
	
	private static void reset(){
        clearCells();
        layoutPairs();
        moves=0;
        selectedValue=-1;
	}

	
	private static void clearCells(){
		for(int y=0;y<6;y++){
		for(int x=0;x<6;x++){
			cells[x][y][0]=-1;//element showing number on the card
			cells[x][y][1]=0;//element indicating face up/face down
			};
		};
	}
	
	/**
	 * Every value 0-17 is placed exactly twice, so all 36 cells are filled. A cell left at -1
	 * would be passed to setFrame when turned over.
	 */
	private static void layoutPairs(){
	
		// fixed placement of the pairs on the field
		
		cells [0][0][0]=0;
		cells [1][1][0]=0;
		
		cells [1][0][0]=1;
		cells [3][0][0]=1;
		
		cells [0][3][0]=2;
		cells [2][4][0]=2;
		
		cells [5][0][0]=3;
		cells [3][3][0]=3;
		
		cells [2][5][0]=4;
		cells [0][1][0]=4;
		
		cells [4][5][0]=5;
		cells [5][5][0]=5;
		
		cells [0][2][0]=6;
		cells [1][2][0]=6;
		
		cells [4][4][0]=7;
		cells [4][0][0]=7;
		
		cells [2][3][0]=8;
		cells [3][5][0]=8;
		
		cells [0][4][0]=9;
		cells [5][4][0]=9;
		
		cells [3][1][0]=10;
		cells [0][5][0]=10;
		
		cells [2][0][0]=11;
		cells [3][4][0]=11;
		
		cells [5][2][0]=12;
		cells [1][5][0]=12;
		
		cells [1][3][0]=13;
		cells [1][4][0]=13;
		
		cells [4][1][0]=14;
		cells [5][3][0]=14;

		cells [5][1][0]=15;
		cells [4][2][0]=15;

		cells [2][1][0]=16;
		cells [3][2][0]=16;

		cells [2][2][0]=17;
		cells [4][3][0]=17;
	}

    public final void paint(Graphics g ) {
    	g.drawImage(background, 0, 0, 0);
         // loop through the range of rows and columns drawing the cells
         for ( int col = 0; col < 6; col++ ) {
             for ( int row = 0; row < 6; row++ ){
                 // the frame of the sprite is determined by the cell state
            	 if(cells[col][row][0]==19)cells[col][row][1]=1;//19-number showing that this element is matched. The only one element with the number 19
            	 if(cells[col][row][1]==0)sprite.setFrame(18);else sprite.setFrame(cells[col][row][0]);
            	 //18 is the number of a simplest image shown blank on the screen
            	 
         		sprite.setPosition( 19 + col * 30, 21 + row*30);
            	 //19 and 21 are the coordinates of upper left corner of the cell array
                 // this paint method is similar to LayerManager, but for one Sprite
                 sprite.paint( g );                     
             }
         }   		       
		g.setColor(255,255,255);
		g.drawString("moves: "+moves, 40, 230, 0);
     }

    protected final void pointerPressed(int x, int y) {
    	/* Here is an approach to determine which pair of cells was pressed
    	*/
        if(x<19 || y<21)return;//left of or above the cell array
        x = ( x - 19 ) / 30;//19 is the x-coordinate of upper left corner of the cell array
        		// 30 - width (=height) of a cell
		y = ( y - 21 ) / 30;//21 is the y-coordinate of upper left corner of the cell array

		// Tapping the card that is already chosen does nothing.
		if(x<6 && y<6){if(selectedValue>-1 && x==firstCol && y==firstRow){return;}else{
		
			cells[x][y][1]=1;
			if(selectedValue==-1){//no tile chosen
				selectedValue=cells[x][y][0];
				firstCol=x;
				firstRow=y;
			}else{//if tile has chosen
				// If the first pick was a matched card (19), the pair never counts as a match.
				if(cells[x][y][0]!=selectedValue || selectedValue==19 ||(x==firstCol && y==firstRow))
				{
					// flip back
					repaint();serviceRepaints();
					selectedValue=-1;
					cells[firstCol][firstRow][1]=0;
					cells[x][y][1]=0;	            	            	
	            	flipTimer.run();
					// Moves count pair attempts, not single taps.
					++moves;
					return;
				}else{
					// keep FaceUp
					repaint();serviceRepaints();
            	            	       		
					// Both cards become 19, which paint keeps face up from now on.
					cells[x][y][0]=19;
					cells[firstCol][firstRow][0]=19;
					selectedValue=-1;
	            	            	flipTimer.run();
					++moves;
				}
			}
		}}repaint();
    }

    public final void commandAction(Command c, Displayable d) {
        if(c== exitCommand){midlet.notifyDestroyed();return;}
        if(c== newGameCommand){reset();repaint();}    	            
    }
}
