/*
 * Wraps a MaterialDialog that asks for a project name, hourly rate and currency. Pressing create
 * copies the three field values into this object, empties the fields so the same dialog can be
 * shown again, and then calls the caller's positive callback, which reads the values back through
 * the getters. Each field shows an inline error while it is empty, and the name field also while
 * an existing project already has exactly that name.
 */
package dorlelia.timetracker;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class NewProjectDialog {
  private final Context parent;
  private final MaterialDialog.SingleButtonCallback onPositive;
  private final MaterialDialog.SingleButtonCallback onNegative;
  private final MaterialDialog dialog;
  /**
   * Decides whether a cancel button is offered and Back closes the dialog; it only takes effect at
   * construction, where the dialog is built once.
   */
  private boolean allowCancel;
  private CharSequence projectName;
  private CharSequence hourlyRate;
  private CharSequence currency;

  public NewProjectDialog(Context parent, MaterialDialog.SingleButtonCallback onPositive,
      MaterialDialog.SingleButtonCallback onNegative, boolean allowCancel) {
    this.parent = parent;
    this.onPositive = onPositive;
    this.onNegative = onNegative;
    this.allowCancel = allowCancel;
    this.dialog = createNewProjectDialog();
  }

  private MaterialDialog createNewProjectDialog() {
    MaterialDialog d = new MaterialDialog.Builder(parent)
        .title(R.string.new_project)
        .customView(R.layout.new_project_dialog, true)
        .positiveText(R.string.create)
        .negativeText(allowCancel ? R.string.cancel : 0)
        .cancelable(allowCancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
            EditText projectName = (EditText) materialDialog.getCustomView().findViewById(R.id.project_name);
            EditText hourlyRate = (EditText) materialDialog.getCustomView().findViewById(R.id.hourly_rate);
            EditText currency = (EditText) materialDialog.getCustomView().findViewById(R.id.project_currency);

            // Values are copied before the fields are emptied below and before onPositive runs, so
            // the getters return what the user typed.
            NewProjectDialog.this.projectName = projectName.getText().toString();
            NewProjectDialog.this.hourlyRate = hourlyRate.getText().toString();
            NewProjectDialog.this.currency = currency.getText().toString();

            projectName.setText("");
            projectName.clearFocus();
            // setText("") fires the name watcher, which marks the empty field; calling
            // setError(null) afterwards removes that mark so the next showing starts without
            // errors.
            projectName.setError(null);
            hourlyRate.setText("");
            hourlyRate.clearFocus();
            hourlyRate.setError(null);
            currency.setText("");
            currency.clearFocus();
            currency.setError(null);

            onPositive.onClick(materialDialog, dialogAction);
          }
        })
        .onNegative(onNegative)
        .build();

    final EditText projectName = (EditText) d.getCustomView().findViewById(R.id.project_name);
    final EditText hourlyRate = (EditText) d.getCustomView().findViewById(R.id.hourly_rate);
    EditText currency = (EditText) d.getCustomView().findViewById(R.id.project_currency);

    projectName.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      }

      @Override public void afterTextChanged(Editable editable) {
        if (editable.toString().isEmpty()) {
          projectName.setError(parent.getString(R.string.project_name_cannot_be_empty));
        } else if (!Project.findByName(editable.toString()).isEmpty()) {
          projectName.setError(parent.getString(R.string.project_name_is_already_in_use));
        } else {
          projectName.setError(null);
        }
      }
    });
    hourlyRate.addTextChangedListener(new CannotBeEmptyValidator(hourlyRate, parent.getString(R.string.hourly_rate)));
    currency.addTextChangedListener(new CannotBeEmptyValidator(currency, parent.getString(R.string.currency)));

    return d;
  }

  public void show() {
    this.dialog.show();
  }

  public float getHourlyRate() {
    // Before the first create press hourlyRate is null and this throws; an empty or non-numeric
    // entry throws NumberFormatException.
    return Float.valueOf(hourlyRate.toString());
  }

  public CharSequence getProjectName() {
    return projectName;
  }

  public CharSequence getCurrency() {
    return currency;
  }
}
