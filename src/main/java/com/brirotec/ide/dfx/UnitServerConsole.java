/*
 * A Swing window for starting, resetting and stopping a UnitServer, with a black text area for
 * console output and a column of buttons on the right. Start runs the server on its own thread,
 * and two seconds later a timer checks whether it is running and switches the buttons to match.
 * Stop ends the server on another thread and sets the buttons back. The buttons follow one cycle:
 * Start, then Reset or Stop, then Start again. Quit ends the whole JVM.
 */
package com.brirotec.ide.dfx;

import com.brirotec.dm.Env;
import com.brirotec.ide.common.Console;
import com.brirotec.ide.common.GM;
import com.brirotec.ide.common.swing.VFlowLayout;
import com.brirotec.ide.dfx.dialog.DialogUnitConfig;
import com.brirotec.parallel.UnitServer;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class UnitServerConsole extends JFrame{
  JPanel mainPanel = new JPanel();
  BorderLayout borderLayout = new BorderLayout();
  JScrollPane scrollPane = new JScrollPane();
  JPanel buttonPanel = new JPanel();
  VFlowLayout vFlowLayout = new VFlowLayout();
  JTextArea textArea = new JTextArea();
  JButton jBStart = new JButton("Start");
  JButton jBReset = new JButton("Reset");
  JButton jBStop = new JButton("Stop");
  JButton jBQuit = new JButton();
  JButton jBCopy = new JButton();
  JButton jBClean = new JButton();
  JButton jBConfig = new JButton();
  /**
   * Null until Start succeeds; the timer task and the Stop handler both read it after that.
   */
  UnitServer server;
  
  public UnitServerConsole() {
    super("Unit Server");
    ImageIcon ii = GM.getImageIcon( "com/brirotec/ide/common/resources/unitserver.gif");
    if( ii!=null) setIconImage( ii.getImage());
    init();
    setSize(800, 600);
    GM.setDialogDefaultButton( this, jBQuit, jBQuit);
  }
  
  public void setText(String text) {
    textArea.setText(text);
    // Selecting all the text means a following Copy takes the whole text, not only part of it.
    textArea.selectAll();
  }

  public String getText() {
    return textArea.getText();
  }

  private void init() {
    new Console( textArea );
    mainPanel.setLayout(borderLayout);
    jBStart.setMnemonic('S');
    jBStart.setText("Start");
    jBStart.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // If getting the instance throws, the stack trace is printed and the buttons stay as
          // they were.
          server = UnitServer.getInstance();
        } catch (Exception x) {
          x.printStackTrace();
          return;
        }
        // The server runs on its own thread, so this handler returns and the window keeps
        // responding.
        Thread t = new Thread(server);
        t.start();
        // Each click makes a new Timer, which has its own background thread.
        final Timer timer = new Timer();
        // Refresh the button states once the server has had time to start
        TimerTask tt = new TimerTask() {
          public void run() {
            boolean en = server.isRunning();
            jBStart.setEnabled( !en );
            jBReset.setEnabled( en );
            jBStop.setEnabled( en );
            jBQuit.setEnabled( !en );
            if(en)setTitle("UnitServer " + Env.getLocalHost() + " : " + Env.getLocalPort());
            // The check is done once, so its thread ends with it.
            timer.cancel();
          }
        };
        // The check runs once, after 2000 ms. If the server is not running by then, the buttons
        // are set to the stopped state: Start and Quit enabled, Reset and Stop disabled.
        timer.schedule(tt, 2000);
      }
    });
    jBReset.setMnemonic('R');
    jBReset.setText("Reset");
    jBReset.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // Clears the Env parameters and the zone manager, while the server thread keeps running.
        Env.clearParam();
        Env.getZoneManager().clear();
      }
    });
    
    jBStop.setMnemonic('T');
    jBStop.setText("Stop");
    jBStop.addActionListener( new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // Stop is disabled before terminate begins, so a second click cannot start a second
        // shutdown while the first is still running.
        jBStop.setEnabled( false );
        // terminate runs on a separate thread so waiting for it does not freeze the window. Stop
        // stays disabled until the next successful Start.
        new Thread(){
          public void run() {
            server.terminate();
            jBStart.setEnabled( true );
            jBReset.setEnabled( false );
            jBQuit.setEnabled( true );
          }
        }.start();
      }
    });
    // At startup there is no server yet, so Reset and Stop start out disabled.
    jBReset.setEnabled( false );
    jBStop.setEnabled( false );

    jBQuit.setMnemonic('Q');
    jBQuit.setText("Quit");
    jBQuit.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        quit(e);
      }
    });
    buttonPanel.setLayout(vFlowLayout);
    jBCopy.setMnemonic('C');
    jBCopy.setText("Copy");
    jBCopy.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        copy(e);
      }
    });
    jBClean.setMnemonic('E');
    jBClean.setText("Clean");
    jBClean.setVerticalAlignment(SwingConstants.CENTER);
    jBClean.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        clean(e);
      }
    });
    jBConfig.setMnemonic('F');
    jBConfig.setText("Config");
    jBConfig.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        showConfig();
      }
    });
    textArea.setBackground(Color.black);
    textArea.setForeground(Color.white);
    textArea.setEditable(false);
    this.getContentPane().add(mainPanel);
    mainPanel.add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(textArea, null);
    scrollPane.setAutoscrolls(true);
    mainPanel.add(buttonPanel, BorderLayout.EAST);
    buttonPanel.add(jBStart, null);
    buttonPanel.add(jBReset, null);
    buttonPanel.add(jBStop, null);
    buttonPanel.add(jBQuit, null);
    // An empty label puts a gap between the server buttons and the text buttons.
    buttonPanel.add(new JLabel(), null);
    buttonPanel.add(jBCopy, null);
    buttonPanel.add(jBClean, null);
    buttonPanel.add(jBConfig, null);
    // JFrame calls its listeners before it applies the default close operation. Setting
    // DO_NOTHING_ON_CLOSE here keeps the frame from being hidden, so Quit is the only way out.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      }
    });
  }
  
  private void showConfig(){
    DialogUnitConfig duc = new DialogUnitConfig();
    duc.setVisible( true );
  }
  
  void quit(ActionEvent e) {
    dispose();
    // Exiting also ends any server thread that is still running. Quit is disabled while the timer
    // reports the server as running.
    System.exit(0);
  }

  void copy(ActionEvent e) {
    textArea.copy();
  }

  void clean(ActionEvent e) {
    textArea.setText("");
  }

  public static void main(String[] args) {
    try{
      // If the Windows look and feel is not supported, the exception is ignored and Swing's
      // default look is used.
      UIManager.setLookAndFeel(new WindowsLookAndFeel());
    }catch (UnsupportedLookAndFeelException ex1){}
    new UnitServerConsole().setVisible(true);
  }
}
