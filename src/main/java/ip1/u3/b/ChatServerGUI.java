/*
 * Shows the server's log in a read-only scrolling text area and its host, port and client count in
 * the frame title. ChatServer calls showMessage and updateTitle, while closing the window calls
 * back into ChatServer.closeServer, which ends the program. initComponents builds the layout once,
 * before the constructor makes the frame visible.
 */
package ip1.u3.b;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

public class ChatServerGUI extends JFrame
{
	ChatServer server = null;
   private JScrollPane jScrollPane1;
   private JTextArea messages;

   public ChatServerGUI(ChatServer server)
   {
      this.server = server;
      initComponents();
      messages.setEditable(false);
      // The frame appears during construction, so ChatServer's window is on screen before its
      // connection listener exists.
      show();
   }
      
   public void showMessage(String str)
   {
      // Appending a newline puts each message on its own line.
      messages.append(str + '\n');
	  messages.setCaretPosition(messages.getText().length());  // rullar nedåt i listan
   }

   public void updateTitle(String hostname, int port, int numberOfClients)
   {
      setTitle("Host: " + hostname + ", Port: " + port + ", Antal klienter:" + numberOfClients);
   }
   
   private void initComponents()//GEN-BEGIN:initComponents
   {
      jScrollPane1 = new JScrollPane();
      messages = new JTextArea();

      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent evt) {
            exitForm(evt);
         }
      });

      messages.setForeground(Color.orange);
      messages.setFont(new Font("Dialog", Font.BOLD, 14));
      messages.setBackground(Color.blue);
      // pack sizes the frame from this 640 by 480 preferred size.
      jScrollPane1.setPreferredSize(new Dimension(640, 480));
      messages.setBorder(new EtchedBorder());
      messages.setMinimumSize(new Dimension(160, 120));
      jScrollPane1.setViewportView(messages);

      getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

      pack();
   }//GEN-END:initComponents

   /**
    * No dispose is needed here because closeServer ends the JVM with System.exit.
    */
   final void exitForm(WindowEvent evt) {//GEN-FIRST:exitForm
      server.closeServer();
   }//GEN-LAST:exitForm

}
