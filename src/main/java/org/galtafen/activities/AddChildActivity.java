/*
 * Runs a form that either adds a child or edits an existing dependent or the signed-in user.
 * onCreate picks the mode from the app's active person, wires the views and fills the form from
 * that person. onResume refills the school field from the app's active school each time the screen
 * comes back. submitForm checks the name, school, date of birth and consent, builds a Dependent or
 * User and sends it through ApiResultTask to one of three endpoints, showing progress while it
 * waits. The "add another" dialog flag is saved in the instance-state bundle so the dialog can be
 * shown again after the activity is recreated.
 */
package org.galtafen.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.AddChildCancelListener;
import app.activity.AddChildClickListener;
import app.activity.AddChildDateListener;
import app.activity.AddChildDialogListener;
import app.activity.AddChildFocusListener;
import app.activity.ApiResultTask;
import app.activity.ClearErrorOnCheckListener;
import app.activity.GaltafenActivityBase;
import app.data.ApiRequest;
import app.tasks.ValidationMessages;

import androidx.appcompat.app.AlertDialog;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import listeners.CheckChangeHandler;

import org.galtafen.app.R;
import org.galtafen.model.Dependent;
import org.galtafen.model.Person;
import org.galtafen.model.School;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.User;

import app.util.FieldErrors;

public class AddChildActivity extends GaltafenActivityBase {
  /**
   * The mode values come from this base: ADDING is 1, EDITING_DEPENDENT is 2 and EDITING_SELF is
   * 3. The code only ever compares them with childMode for equality.
   */
  public static final int initialModeValue = 0;
  private static final int ADDING = initialModeValue + 1;
  private static final int EDITING_SELF = initialModeValue + 3;
  private static final int EDITING_DEPENDENT = initialModeValue + 2;
  private static final String STATE_ADD_ANOTHER_SHOWING = "STATE_ADD_ANOTHER_SHOWING";

  public ScrollView scrollView = null;
  public EditText nameField = null;
  public ProgressBar progressBar = null;
  public School school = null;
  public LinearLayout schoolLayout = null;
  public EditText schoolField = null;
  public CheckBox atSchoolCheckBox = null;
  public MaterialSpinner genderSpinner = null;
  public EditText dobField = null;
  public TextView footerText = null;
  public LinearLayout consentLayout = null;
  public CheckBox consentCheckBox = null;
  public TextView consentDetailsText = null;
  public TextView consentWhyText = null;
  public ProgressDialog progressDialog = null;
  /**
   * Zero means no date has been chosen. showDatePicker, validateDateOfBirth and submitForm all
   * treat 0 as unset.
   */
  public long dateOfBirthMillis = 0;
  public int childMode = ADDING;
  /**
   * Holds the Person that submitForm built most recently, as the request body of the pending save.
   */
  public Person pendingPerson;
  public Person person;
  public boolean addAnotherShowing = false;

  public AddChildActivity() {
    super("AddChildActivity");
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_child);
    scrollView = (ScrollView) findViewById(R.id.mainLayout);
    nameField = (EditText) findViewById(R.id.etName);
    schoolLayout = (LinearLayout) findViewById(R.id.llSchool);
    schoolField = (EditText) findViewById(R.id.etSchool);
    atSchoolCheckBox = (CheckBox) findViewById(R.id.cbAtSchool);
    progressBar = (ProgressBar) findViewById(R.id.pbAddChild);
    genderSpinner = (MaterialSpinner) findViewById(R.id.spGender);
    dobField = (EditText) findViewById(R.id.etDob);
    footerText = (TextView) findViewById(R.id.tvFooter);
    consentLayout = (LinearLayout) findViewById(R.id.llConsent);
    consentCheckBox = (CheckBox) findViewById(R.id.cbConsent);
    consentDetailsText = (TextView) findViewById(R.id.tvConsentDetails);
    consentWhyText = (TextView) findViewById(R.id.tvConsentWhy);
    progressDialog = new ProgressDialog(this);
    progressBar.setVisibility(View.INVISIBLE);
    schoolField.setOnClickListener(new AddChildClickListener(this, 0));
    schoolField.setOnFocusChangeListener(new AddChildFocusListener(this, 0));
    atSchoolCheckBox.setOnCheckedChangeListener(new CheckChangeHandler(this, 1));
    dobField.setOnClickListener(new AddChildClickListener(this, 1));
    dobField.setOnFocusChangeListener(new AddChildFocusListener(this, 1));
    consentCheckBox.setOnCheckedChangeListener(new ClearErrorOnCheckListener());
    consentDetailsText.setOnClickListener(new AddChildClickListener(this, 2));
    // Compares the clock with a fixed cutoff in epoch milliseconds. Before that cutoff, the
    // consent text receives "new " as its first format argument, and after it an empty string.
    boolean preRGPD = System.currentTimeMillis() < 1535760000000L;
    footerText.setText(Html.fromHtml(getString(R.string.aca_set_other_options, Uri.parse("https://school-absence.example"))));
    footerText.setMovementMethod(LinkMovementMethod.getInstance());
    consentDetailsText.setText(Html.fromHtml(getString(R.string.aca_consent_details)));
    consentDetailsText.setMovementMethod(LinkMovementMethod.getInstance());
    consentWhyText.setText(Html.fromHtml(getString(R.string.aca_consent_why, preRGPD ? "new " : "", "",
              Uri.parse("https://school-absence.example/privacy"))));
    consentWhyText.setMovementMethod(LinkMovementMethod.getInstance());
    setupGenderSpinner();
    // No active person means a new child is being added, so the consent block is shown. A
    // Dependent means a child's details are being edited. Any other Person is the user's own
    // profile, so the school section is hidden.
    person = app.state.getActivePerson();
    if (person == null) {
      childMode = ADDING;
      consentLayout.setVisibility(View.VISIBLE);
    } else if (person instanceof Dependent) {
      childMode = EDITING_DEPENDENT;
      GaltafenActivityBase.applyTitleSpan(this, "Edit Details");
      Dependent dep = (Dependent) person;
      // A real school wins. Otherwise free text is wrapped in a placeholder School whose town
      // carries the text, and onResume recognises it by its fullName. With neither, the
      // not-at-school box is ticked.
      if (dep.school != null) {
        app.state.setActiveSchool(dep.school);
      } else if (dep.schoolIfNotOnGaltafen != null && !dep.schoolIfNotOnGaltafen.isEmpty()) {
        School defaultSchool = new School();
        defaultSchool.fullName = "Can't find your school?";
        defaultSchool.town = dep.schoolIfNotOnGaltafen;
        app.state.setActiveSchool(defaultSchool);
      } else {
        atSchoolCheckBox.setChecked(true);
      }
    } else {
      childMode = EDITING_SELF;
      schoolLayout.setVisibility(View.GONE);
      GaltafenActivityBase.applyTitleSpan(this, "Edit Details");
    }
    if (person != null) {
      nameField.setText(person.fullName);
      // A stored date of 0 is skipped, so both dobField and dateOfBirthMillis stay empty.
      if (person.getDateOfBirth() != 0) {
        Calendar dob = Calendar.getInstance();
        dob.setTimeInMillis(person.getDateOfBirth());
        DateFormat format = android.text.format.DateFormat.getDateFormat(getApplicationContext());
        dobField.setText(format.format(dob.getTime()));
        dateOfBirthMillis = dob.getTimeInMillis();
      }

      String gender = person.gender;
      if (gender != null && !gender.isEmpty()) {
        // Maps the stored code to a spinner position: "f" selects 1 and "m" selects 2. Any other
        // code leaves the spinner as it is.
        if (person.gender.equalsIgnoreCase("f")) {
          genderSpinner.setSelection(1);
        }
        if (person.gender.equalsIgnoreCase("m")) {
          genderSpinner.setSelection(2);
        }
      }
    }
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.add_child, menu);
    MenuItem addItem = menu.findItem(R.id.menu_add_child);
    MenuItem saveItem = menu.findItem(R.id.menu_save);

    // Uses the same active-person test as onCreate, so adding shows the add item and editing shows
    // the save item. Both items lead to submitForm.
    if (app.state.getActivePerson() != null) {
      addItem.setVisible(false);
      saveItem.setVisible(true);
    } else {
      addItem.setVisible(true);
      saveItem.setVisible(false);
    }
    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case android.R.id.home: {
        // Sets the logged-in flag before closing, as showAddAnotherDialog also does when the
        // dependent limit is reached.
        app.loggedIn = true;
        finish();
        return true;
      }

      case R.id.menu_add_child:
        submitForm();
        return true;

      case R.id.menu_save:
        submitForm();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public final void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Defaults to false when the key is missing, so the dialog is only shown again if it was open
    // when the state was saved.
    addAnotherShowing = savedInstanceState.getBoolean(STATE_ADD_ANOTHER_SHOWING, false);
    if (addAnotherShowing) {
      // Show the "add another" dialog again after the activity was recreated
      showAddAnotherDialog();
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    // If the redirect check returns false, the rest of the refresh is skipped.
    if (!app.redirectIfLoggedOut(this)) {
      return;
    }
    scrollView.requestFocus();

    // The active school may have been set in onCreate or elsewhere while this screen was paused. A
    // blank fullName counts as no school and clears the field.
    if (app.state.getActiveSchool() != null && app.state.getActiveSchool().fullName.trim().length() > 0) {
      school = app.state.getActiveSchool();
      if (school.fullName.equals("Can't find your school?")) {
        schoolField.setText(getString(R.string.aca_school_not_on));
      } else {
        schoolField.setText(school.fullName + ", " + school.town);
      }
    } else {
      school = null;
      schoolField.setText(null);
    }
    // Clears any school error left over from an earlier submit once the field has been refilled.
    FieldErrors.showError(schoolField, null);
  }

  @Override
  public final void onSaveInstanceState(Bundle savedInstanceState) {
    // Save custom values into the bundle
    savedInstanceState.putBoolean(STATE_ADD_ANOTHER_SHOWING, addAnotherShowing);
    // Always call the superclass so it can save the view hierarchy state
    super.onSaveInstanceState(savedInstanceState);
  }

  public final void showAddAnotherDialog() {
    // The dialog only appears while the user has fewer than 8 dependents. At 8 or more, the screen
    // simply closes after a successful add.
    if (app.state.getLoginResponse().userInfo.getDependentCount() < 8) {
      addAnotherShowing = true;
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Success!");
      builder.setMessage("We've added " + nameField.getText() + ". Have you added all your children?");
      builder.setPositiveButton("Add Another", new AddChildDialogListener(this, 0));
      builder.setNegativeButton("All Done", new AddChildDialogListener(this, 1));
      final AddChildCancelListener dialogCancelListener = new AddChildCancelListener(this);
      builder.setOnCancelListener(dialogCancelListener);
      builder.show();
    } else {
      app.loggedIn = true;
      finish();
    }
  }

  /**
   * Runs every check before deciding, so all four fields show their errors at once. Each result
   * goes into one slot of fields_valid, and the request is sent only when every slot is true.
   */
  public final void submitForm() {
    // Now we'll check if any errors existing
    boolean[] fields_valid = new boolean[4];
    String errorValue = ValidationMessages.messageFor(ValidationMessages.validateFullName(nameField.getText().toString()));
    FieldErrors.showError(nameField, errorValue);
    fields_valid[0] = (errorValue == null);

    // A school is needed only for a dependent. Ticking the at-school box stands in for choosing
    // one.
    if (childMode == EDITING_SELF) {
      fields_valid[1] = true;
    } else {
      if ((school == null) && !atSchoolCheckBox.isChecked()) {
        schoolField.setError("Please select a school");
        fields_valid[1] = false;
      } else {
        schoolField.setError(null);
        fields_valid[1] = true;
      }
    }

    fields_valid[2] = validateDateOfBirth();

    // Consent is checked only when adding. Edits keep the consent already stored on the person.
    if (childMode == ADDING) {
      boolean isChecked = consentCheckBox.isChecked();
      String error = null;
      if (!isChecked) {
        error = ValidationMessages.messageFor("noConsent");
      }
      consentCheckBox.setError(error);
      fields_valid[3] = isChecked;
    } else {
      fields_valid[3] = true;
    }

    // The posted runnable runs only when name, school and date of birth pass but consent fails.
    if (fields_valid[0] && fields_valid[1] && fields_valid[2] && !fields_valid[3]) {
      scrollView.post(new app.runnable.PostedRunnable(this, 12));
    }

    boolean allValid = true;
    for (boolean valid : fields_valid) {
      if (!valid) {
        allValid = false;
        break;
      }
    }

    if (allValid) {
      Person person;
      // A new or edited child is built as a Dependent. Editing self builds a User, which is never
      // given school fields.
      if (childMode == EDITING_DEPENDENT || childMode == ADDING) {
        Dependent dependent = new Dependent();
        person = dependent;
        // For example, free text "Riverside Academy" arrives through a placeholder whose town is
        // that text, so only schoolIfNotOnGaltafen is set. With no school and the box ticked,
        // neither field is set.
        if (school != null) {
          // The free-text placeholder sends only schoolIfNotOnGaltafen and no schoolId.
          if (!school.fullName.equals("Can't find your school?")) {
            dependent.school = school;
            dependent.schoolId = school.getIntId();
          } else {
            dependent.schoolIfNotOnGaltafen = school.town;
          }
        }
      } else {
        person = new User();
      }
      person.fullName = nameField.getText().toString();
      // The spinner lists "Female" and "Male", so the first letter in lower case gives "f" or "m",
      // the codes onCreate reads back.
      if (genderSpinner.getSelectedItem() != null) {
        person.gender = genderSpinner.getSelectedItem().toString().substring(0, 1).toLowerCase();
      }
      if (dateOfBirthMillis != 0) {
        person.setDateOfBirth(dateOfBirthMillis);
      }

      // An edit keeps the existing id, picture, consent and first name; the first name follows a changed full name
      if (childMode == EDITING_DEPENDENT || childMode == EDITING_SELF) {
        person.id = this.person.id;
        person.profilePicInfo = this.person.profilePicInfo;
        person.consentGiven = this.person.consentGiven;
        person.firstName = this.person.firstName;
        // The comparison ignores case, so changing only the case keeps the old first name. A real
        // change such as " Ann Marie Lee " takes "Ann", because the name is trimmed and split on
        // single spaces.
        if (!person.fullName.equalsIgnoreCase(this.person.fullName)) {
          person.firstName = person.fullName.trim().split(" ")[0];
        }
      }

      if (childMode == ADDING) {
        person.consentGiven = consentCheckBox.isChecked();
      }

      pendingPerson = person;

      // Each mode has its own endpoint and progress message. Adding posts to the dependent
      // endpoint, while the edits use the update endpoints.
      Uri updateUri;
      ApiRequest update;
      if (childMode == EDITING_SELF) {
        updateUri = Uri.parse("https://school-absence.example/api/user/update");
        showSavingProgress("Saving details…");
      } else if (childMode == EDITING_DEPENDENT) {
        updateUri = Uri.parse("https://school-absence.example/api/user/dependent/update");
        showSavingProgress("Saving details…");
      } else {
        updateUri = Uri.parse("https://school-absence.example/api/user/dependent");
        showSavingProgress("Adding child…");
      }
      update = new ApiRequest(updateUri, ServerResponse.class, person);
      progressBar.setVisibility(View.VISIBLE);
      // The request runs asynchronously, so this method returns at once while the dialog and
      // progress bar stay up.
      new ApiResultTask(this, this, 0).execute(new ApiRequest[]{update});
    }
  }

  /**
   * The list order sets the spinner entries; submitForm depends on each entry's first letter.
   */
  public final void setupGenderSpinner() {
    List<String> genders = new ArrayList<>();
    genders.add("Female");
    genders.add("Male");
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, genders);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    genderSpinner.setAdapter(adapter);
  }

  /**
   * Opens at the chosen date of birth if there is one, otherwise at today. The same Calendar is
   * passed to the date listener.
   */
  public final void showDatePicker() {
    final Calendar calendar = Calendar.getInstance();
    if (dateOfBirthMillis != 0) {
      calendar.setTimeInMillis(dateOfBirthMillis);
    }

    int yy = calendar.get(Calendar.YEAR);
    int mm = calendar.get(Calendar.MONTH);
    int dd = calendar.get(Calendar.DAY_OF_MONTH);
    DatePickerDialog datePicker = new DatePickerDialog(this, new AddChildDateListener(this, calendar), yy, mm, dd);
    datePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new AddChildDialogListener(this, 2));
    datePicker.show();
  }

  public final void showSavingProgress(String message) {
    // If the dialog is already open, a second submit does not replace its message.
    if (!progressDialog.isShowing()) {
      progressDialog.setMessage(message);
      progressDialog.setCancelable(false);
      progressDialog.setIndeterminate(true);
      progressDialog.show();
    }
  }

  public final boolean validateDateOfBirth() {
    // An empty field passes and clears any earlier error, even when dateOfBirthMillis still holds
    // an older value.
    if (dobField.getText().toString().length() == 0) {
      // Dob is not compulsory
      dobField.setError(null);
      return true;
    }
    String error = null;
    // Age is measured in milliseconds and then cut down to whole 365-day years by integer
    // division. A birth 151 such years ago gives 151 > 150, so it is too old. A future date makes
    // the age negative.
    long age = Calendar.getInstance().getTimeInMillis() - dateOfBirthMillis;
    if (age < 0) {
      error = "dateOfBirth:FutureDate";
    } else if (age / 1000 / 60 / 60 / 24 / 365 > 150) {
      error = "dateOfBirth:tooOld";
    }
    // When error is still null, a null message here means the date passed. Otherwise the message
    // is shown on the field and as a toast.
    String errorValue = ValidationMessages.messageFor(error);
    FieldErrors.showError(dobField, errorValue);
    if (errorValue != null) {
      Toast.makeText(getApplicationContext(), errorValue, Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }
}
