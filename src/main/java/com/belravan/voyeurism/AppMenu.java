/*
 * Builds the application menu whose Color and Thickness radio submenus push the picked choice to
 * the drawing server as a room attribute. Each submenu holds the attribute name as its own
 * metadata and the value to send as each item's metadata, so one shared listener serves both. The
 * send runs on an AsyncWorker, and the listener is entered again with that worker when it
 * finishes, to collect the outcome.
 */
package com.belravan.voyeurism;

import com.belravan.ext.ui.Menu;
import com.belravan.ext.ui.RadioMenu;
import com.belravan.ext.util.AsyncWorker;
import com.belravan.ext.util.ExecutionException;
import com.belravan.ext.util.Log;
import com.belravan.protocol.union.UPCException;

import java.io.IOException;

public class AppMenu {
   Menu mainMenu;
   private Voyeurism app;

   AppMenu(Voyeurism app) {
      this.app = app;

      // Initialise the callback for menu events.
      AttributeListener listener = new AttributeListener();

      // Configure the Thickness menu.
      final String[] thicknesses = { "Thin", "Medium", "Thick" };
      // Index 0 starts selected, which matches the thickness "1" that UnionDrawClient sets
      // whenever it connects.
      Menu thicknessMenu = new RadioMenu(thicknesses, 0, app.getContext().getDisplay());
      // The menu metadata is the attribute name and each item's metadata is its value, so picking
      // Thick (index 2) sends thickness=8.
      thicknessMenu.setMetadata("thickness");
      thicknessMenu.setMetadata(0, "1");
      thicknessMenu.setMetadata(1, "3");
      thicknessMenu.setMetadata(2, "8");
      thicknessMenu.addMenuListener(listener);

      // Configure the Colour menu.
      final String[] colours = { "Black", "Blue", "Brown", "Green", "Grey",
            "Light blue", "Orange", "Pink", "Purple", "Red", "White", "Yellow" };
      Menu colourMenu = new RadioMenu(colours, 0, app.getContext().getDisplay());
      colourMenu.setMetadata("color");
      colourMenu.setMetadata(0, "black");
      colourMenu.setMetadata(1, "blue");
      colourMenu.setMetadata(2, "brown");
      colourMenu.setMetadata(3, "green");
      colourMenu.setMetadata(4, "grey");
      colourMenu.setMetadata(5, "lightblue");
      colourMenu.setMetadata(6, "orange");
      colourMenu.setMetadata(7, "pink");
      colourMenu.setMetadata(8, "purple");
      colourMenu.setMetadata(9, "red");
      colourMenu.setMetadata(10, "white");
      colourMenu.setMetadata(11, "yellow");
      colourMenu.addMenuListener(listener);

      // Configure the main menu.
      mainMenu = new Menu();
      mainMenu.add("Color", colourMenu);
      mainMenu.add("Thickness", thicknessMenu);
   }

   /**
    * One instance serves both submenus; it tells them apart only through the metadata of the menu
    * passed in.
    */
   private final class AttributeListener implements Menu.MenuListener {
      // No implementation.
      public void itemChanged(Menu menu, int index, int oldIndex, boolean fromAPM) {
      }

      public void itemSelected(Menu menu, int index) {
         doItemSelected(menu, index, null);
      }

      /**
       * The null-worker call returns once the worker is started; the send itself, including any
       * reconnect and room setup done by the client, happens in doInBackground.
       */
      private void doItemSelected(final Menu menu, final int index, AsyncWorker worker) {

         if (worker == null) {
            // Send the selected attribute in the background, then come back here with the worker.
            final UnionDrawClient drawClient = app.getDrawClient();
            new AsyncWorker(app.getContext()) {
               protected Object doInBackground() throws Exception {
                  drawClient.setAttribute("test.room.dp", (String) menu.getMetadata(),
                        (String) menu.getMetadata(index));
                  return null;
               }

               protected void done() {
                  doItemSelected(menu, index, this);
               }
            }.execute();
         } else {
            try {
               // get() hands back the background result or rethrows its failure wrapped in
               // ExecutionException.
               worker.get();
            } catch (ExecutionException ex) {
               Throwable cause = ex.getCause();
               // I/O and server status failures are only logged and the selection stays as it is,
               // while unchecked exceptions and errors are rethrown on this thread.
               if (cause instanceof IOException) {
                  Log.error("AppMenu.AttributeListener", "doItemSelected", "I/O error: " + cause);
               } else if (cause instanceof UPCException) {
                  Log.error("AppMenu.AttributeListener", "doItemSelected", "UPC error: " + cause);
               } else if (cause instanceof RuntimeException) {
                  throw (RuntimeException) cause;
               } else if (cause instanceof Error) {
                  throw (Error) cause;
               }
               cause.printStackTrace();
            } catch (InterruptedException ex) {
               // Restores the interrupt flag instead of dropping it.
               Thread.currentThread().interrupt();
            }
         }
      }

      public void menuShown(Menu menu) {
         // No implementation.
      }
   }
}
