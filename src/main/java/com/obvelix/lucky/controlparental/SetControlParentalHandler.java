/*
 * Drives the user-facing toggle of parental control and reports the outcome to the caller's
 * listener. A shared singleton reads the current state from a SharedPreferences-backed persister,
 * then either switches control off at once or shows a password dialog. The state is read once per
 * handle call, before the dialog appears. The dialog's accept button then turns control off, turns
 * it on with the typed password, or refuses the entry.
 */
package com.obvelix.lucky.controlparental;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvelix.lucky.R;

public class SetControlParentalHandler {

    public interface SetControlParentalListener{
        void onControlParentalPressed(boolean isActive);

        void onCancel();
    }

    private IControlParentalPersister persister;

    /**
     * Built eagerly when the class loads, so every caller shares one persister.
     */
    private static final SetControlParentalHandler instance = new SetControlParentalHandler();

    public static SetControlParentalHandler getInstance() {
        return instance;
    }
       private SetControlParentalHandler() {
            this.persister = new SharedPrefControlParentalPersister();
        }

    public void handle(Context source, SetControlParentalListener listener){
        final Context sourceContext = source;
        // Read once here, and the dialog callbacks reuse this value, so a change made elsewhere
        // while the dialog is open is not seen. The persister reports true when nothing is stored,
        // so on a fresh install the first call takes the no-password branch: it stores a config
        // that is off with a null password and tells the listener false, with no dialog.
        final boolean activated = persister.isActivated(source.getApplicationContext());

         // With no password stored yet there is nothing to ask for; otherwise the password is asked
         // for both turning the control on and turning it off.
         if (activated && persister.getPassword(source.getApplicationContext()) == null){
             persister.desactive(source.getApplicationContext());
             Toast.makeText(source, source.getResources().getString(R.string.control_parental_texto_desactivacion), Toast.LENGTH_SHORT).show();
             listener.onControlParentalPressed(false);
         } else {
             AlertDialog.Builder builder = new AlertDialog.Builder(source,R.style.MyDialogTheme);
             builder.setTitle(source.getResources().getString(R.string.control_parental_titulo));
             builder.setMessage(source.getResources().getString(R.string.control_parental_texto_ingrese_password));


             // Set up the input
             final EditText input = new EditText(source);
             input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            builder.setView(input);
            builder.setIcon(R.drawable.ic_baseline_lock);
             // Set up the buttons
             builder.setPositiveButton(sourceContext.getResources().getString(R.string.control_parental_call_to_action_aceptar), new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                    String inputValue = input.getText().toString();
                    // An empty entry is refused with a toast and leaves the state unchanged, yet
                    // the dialog still closes because the positive button dismisses it.
                    if (!inputValue.equals("")){
                        // A mismatch with the stored password is refused; when no password is
                        // stored, any non-empty entry passes.
                        if (persister.getPassword(sourceContext.getApplicationContext()) != null && !persister.getPassword(sourceContext.getApplicationContext()).equals(inputValue)){
                            Toast.makeText(sourceContext, sourceContext.getResources().getString(R.string.control_parental_validacion_cred_incorrectas), Toast.LENGTH_LONG).show();
                        } else if (activated) {
                            persister.desactive(sourceContext.getApplicationContext());
                            Toast.makeText(sourceContext, sourceContext.getResources().getString(R.string.control_parental_texto_desactivacion), Toast.LENGTH_SHORT).show();
                            listener.onControlParentalPressed(false);
                        } else {
                            persister.activated(sourceContext.getApplicationContext());
                            // Replaces the whole config, so the typed text becomes the stored
                            // password. When a password is already stored, it has matched above
                            // and is written again unchanged.
                            persister.createConfig(sourceContext.getApplicationContext(),inputValue,true);
                            Toast.makeText(sourceContext, sourceContext.getResources().getString(R.string.control_parental_texto_activacion), Toast.LENGTH_SHORT).show();
                            listener.onControlParentalPressed (true);
                        }
                    }  else {
                        Toast.makeText(sourceContext, sourceContext.getResources().getString(R.string.control_parental_validacion_campo_vacio), Toast.LENGTH_LONG).show();
                    }
                 }
             });
             builder.setNegativeButton(sourceContext.getResources().getString(R.string.control_parental_call_to_action_cancelar), new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     // Only this button reaches onCancel; a refused entry sends nothing to the
                     // listener.
                     dialog.cancel();
                     listener.onCancel();
                 }
             });

             builder.show();

         }
     }
    public boolean isActivated(Context context){
        // Passes the given Context straight through, whereas handle always uses the application
        // context.
        return persister.isActivated(context);
    }

}
