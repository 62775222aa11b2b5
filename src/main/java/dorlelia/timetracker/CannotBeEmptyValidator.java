/*
 * Marks the given field with "<label> cannot be empty" while its text is empty and clears the mark
 * as soon as it holds text.
 */
package dorlelia.timetracker;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class CannotBeEmptyValidator implements TextWatcher {
  private final EditText editText;
  private final String label;

  public CannotBeEmptyValidator(EditText editText, String label) {
    this.editText = editText;
    this.label = label;
  }

  @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
  }

  @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
  }

  @Override public void afterTextChanged(Editable editable) {
    if (editable.toString().isEmpty()) {
      editText.setError(editText.getContext().getString(R.string.cannot_be_empty, label));
    } else {
      editText.setError(null);
    }
  }
}
