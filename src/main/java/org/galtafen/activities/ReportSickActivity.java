/*
 * Runs the screen where a signed-in user describes symptoms, for themselves or a dependent, and
 * posts a sick report. onCreate binds the views and listeners, and onResume calls
 * refreshForActivePerson. That method adapts the text to the active person, starts location
 * tracking, checks school day info and consent, and loads or parses report text. Parse results
 * land in parsedReport and feed updateSuggestions, whose popup rows are applied to the text by
 * onItemClick. submitReport gates the post on school dates, consent and absence choices, then
 * sendReport posts it. Session data is shared with the rest of the app through app.state, and
 * background requests go through ReportSickTask with a numeric mode.
 */
package org.galtafen.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.InputFocusListener;
import androidx.appcompat.widget.ListPopupWindow;

import app.activity.ActivityHolder;
import app.activity.ActivityLocationListener;
import app.activity.ConsentDialogClickListener;
import app.activity.CursorPositionRunnable;
import app.activity.ReportSickClickListener;
import app.activity.ReportSickRunnable;
import app.activity.ReportSickTask;
import app.activity.ReportTextWatcher;
import app.activity.GaltafenActivityBase;


import app.data.ApiRequest;
import app.data.ImageLoader;
import app.data.ImageManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.locale.ClickListener;

import org.galtafen.app.R;
import org.galtafen.app.GaltafenApp;
import org.galtafen.model.Complaint;
import org.galtafen.model.Consent;
import org.galtafen.model.Dependent;
import org.galtafen.model.Location;
import org.galtafen.model.ParsedReport;
import org.galtafen.model.Person;
import org.galtafen.model.Places;
import org.galtafen.model.School;
import org.galtafen.model.SchoolDayInfo;
import org.galtafen.model.SickReport;
import org.galtafen.model.SickReportPostResponse;
import org.galtafen.model.User;
import org.galtafen.widgets.TypefaceEditText;

import androidx.appcompat.app.AlertDialog;

import app.util.PendingCounter;

import androidx.core.app.ActivityCompat;

import app.util.FieldErrors;

import app.ui.DropdownAdapter;
import app.ui.ConsentListener;

/**
 * Activity for composing and posting a sick report. It also serves as the click listener for the
 * suggestion popup, so each row tap comes back to onItemClick.
 */
public class ReportSickActivity extends GaltafenActivityBase implements AdapterView.OnItemClickListener {
   public static final int NO_REQUEST = 0;
   public TypefaceEditText complaintsInput = null;
   public ProgressBar complaintProgress = null;
   public LinearLayout reportAbsenceLayout = null;
   public TextView reportAbsenceText = null;
   public CheckBox reportAbsenceCheckBox = null;
   public RelativeLayout reportAbsenceTextLayout = null;
   public TextView reportAbsenceStatusText = null;
   public TextView problemText = null;
   public RelativeLayout imageLayout = null;
   public ImageView imageView = null;
   public ImageView locationIcon = null;
   public TextView locationTitle = null;
   public TextView locationText = null;
   public RelativeLayout guidanceLayout = null;
   public RelativeLayout locationLayout = null;
   public TextView schoolGuidanceText = null;
   public Button postButton;
   public ProgressDialog progressDialog = null;
   public ListPopupWindow suggestionPopup = null;
   public final Handler handler = new Handler();
   /**
    * Set once a school day lookup has started. While it is true and schoolDayInfo is still null,
    * submitReport refuses to post.
    */
   public boolean checkingSchoolDates;
   /**
    * Latest parse of the symptom text. onItemClick swaps it for an empty ParsedReport after each
    * edit so that old offsets are never applied to changed text.
    */
   public ParsedReport parsedReport = new ParsedReport();
   public List guidanceList = new ArrayList();
   public SchoolDayInfo schoolDayInfo = null;
   /**
    * Completions list taken from parsedReport. updateSuggestions compares it by reference, not by
    * content, to decide whether the rewrite pass has already run.
    */
   public List completions = new ArrayList();
   /**
    * Text of the most recent parse request, kept for matching results to input.
    */
   public String lastParsedText = "";
   /**
    * Count of parse requests in flight. requestParse increments it while holding this object's
    * monitor, so any other updates must lock the same object.
    */
   public final PendingCounter pendingCounter;
   public boolean parsePending = false;
   public boolean locationEnabled = true;
   public LocationManager locationManager;
   /**
    * Best platform fix seen so far, chosen by isBetterLocation. updateLocation reads it and
    * expects it to be non-null.
    */
   public android.location.Location lastLocation;
   /**
    * Location in the app's model that is attached to the posted report. It is filled from
    * lastLocation, or given the wide fallback in sendReport.
    */
   public Location location;
   public ActivityLocationListener locationListener;
   public Intent pendingIntent;
   public boolean illTintApplied;
   public final ArrayList highlightSpans;
   /**
    * Report text last copied into the input from the active report. It lets refreshForActivePerson
    * avoid overwriting what the user typed since then.
    */
   public String lastSymptomText;
   public String dayOffSchool;
   public DropdownAdapter suggestionAdapter;
   public boolean consentRequested;
   /**
    * Set when a location permission request is issued, so that the several call sites don't ask
    * again while one is outstanding.
    */
   public boolean permissionRequestPending;
   /**
    * When true (the default), onDestroy clears the shared person, report and guidance list once
    * the activity is truly finishing.
    */
   public boolean clearSessionOnExit;
   /**
    * Index of the matched term whose suggestions the popup shows and whose text onItemClick edits.
    * It starts at 0.
    */
   public int selectedTermIndex;
   public boolean busy;
   public final Handler uiHandler;
   /**
    * Built once and kept in a final field, so that onPause can remove the exact instance that
    * fetchSchoolDayInfo posts.
    */
   public final ReportSickRunnable schoolDayRefreshTask;

   /**
    * Passes the screen's tag string to the base class and sets the defaults that the lifecycle
    * methods rely on.
    */
   public ReportSickActivity() {
      super("ReportSickActivity");
      this.pendingCounter = new PendingCounter();
      this.locationLayout = null;
      this.pendingIntent = null;
      this.illTintApplied = false;
      this.highlightSpans = new ArrayList();
      this.lastSymptomText = "";
      this.dayOffSchool = "";
      this.suggestionAdapter = null;
      this.permissionRequestPending = false;
      this.clearSessionOnExit = true;
      this.selectedTermIndex = 0;
      this.busy = false;
      this.uiHandler = new Handler();
      this.schoolDayRefreshTask = new ReportSickRunnable(this, 0);
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_report_sick);
      // If the user is signed out or no person is active, onCreate returns before any view is
      // bound. Every view field then stays null.
      if (!this.app.redirectIfLoggedOut(this)) {
         return;
      }
      if (this.app.state.getActivePerson() == null) {
         return;
      }
      this.complaintsInput = (TypefaceEditText)this.findViewById(R.id.etComplaints);
      this.complaintProgress = (ProgressBar)this.findViewById(R.id.pbComplaint);
      this.reportAbsenceLayout = (LinearLayout)this.findViewById(R.id.rlReportAbsence);
      this.reportAbsenceText = (TextView)this.findViewById(R.id.tvReportAbsence);
      this.reportAbsenceCheckBox = (CheckBox)this.findViewById(R.id.cbReportAbsence);
      this.reportAbsenceTextLayout = (RelativeLayout)this.findViewById(R.id.rlReportAbsenceText);
      this.reportAbsenceStatusText = (TextView)this.findViewById(R.id.tvReportAbsenceText);
      this.problemText = (TextView)this.findViewById(R.id.tvWhatsProblem);
      this.imageLayout = (RelativeLayout)this.findViewById(R.id.rlImage);
      this.imageView = (ImageView)this.findViewById(R.id.ivImage);
      this.locationIcon = (ImageView)this.findViewById(R.id.ivLocation);
      this.locationTitle = (TextView)this.findViewById(R.id.tvLocationTitle);
      this.locationText = (TextView)this.findViewById(R.id.tvLocationText);
      this.guidanceLayout = (RelativeLayout)this.findViewById(R.id.rlGuidance);
      this.locationLayout = (RelativeLayout)this.findViewById(R.id.rlLocation);
      this.schoolGuidanceText = (TextView)this.findViewById(R.id.tvSchoolGuidanceText);
      this.postButton = (Button)this.findViewById(R.id.btnPost);
      // The progress dialog and suggestion popup are built once here. The popup is anchored to the
      // symptom box, so its horizontal offsets are measured from that view.
      this.progressDialog = new ProgressDialog(this);
      this.suggestionPopup = new ListPopupWindow(this);
      this.suggestionPopup.setAnchorView(this.complaintsInput);
      // INVISIBLE keeps the progress bar's space in the layout; GONE below frees it.
      this.complaintProgress.setVisibility(View.INVISIBLE);
      this.guidanceLayout.setVisibility(View.GONE);
      // The second argument to ReportSickClickListener (0 to 3) tells apart the location row,
      // absence row, guidance row and post button.
      this.locationLayout.setOnClickListener(new ReportSickClickListener(this, 0));
      this.reportAbsenceLayout.setOnClickListener(new ReportSickClickListener(this, 1));
      this.guidanceLayout.setOnClickListener(new ReportSickClickListener(this, 2));
      this.postButton.setOnClickListener(new ReportSickClickListener(this, 3));
      // A single parse runnable is created and shared with the text watcher, which receives every
      // edit to the symptom box.
      ReportSickRunnable parseRunnable = new ReportSickRunnable(this, 1);
      this.complaintsInput.addTextChangedListener(new ReportTextWatcher(this, parseRunnable));
      this.complaintsInput.setOnFocusChangeListener(new InputFocusListener(this, 1));
      this.complaintsInput.watchers.add(new ActivityHolder(this));
      // Safe to call here only because the active person was checked for null above. updateProfile
      // reads the person's type and profile picture.
      this.updateProfile();
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
   }

   @Override
   public final boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.report_sick, menu);
      return true;
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // isFinishing is false when the activity is recreated after a configuration change, so the
      // shared session survives rotation and is cleared only on a real exit.
      if (this.isFinishing() && this.clearSessionOnExit) {
         this.app.state.setActiveGuidanceList(null);
         this.app.state.setActiveHealthReport(null);
         this.app.state.setActivePerson(null);
      }
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      ParsedReport.MatchedTerm term = this.parsedReport.getTermAtIndex(this.selectedTermIndex);
      String text = this.complaintsInput.getText().toString();
      int selection = this.selectedTermIndex;
      if (term != null && term.suggestions != null && term.suggestions.size() > 0) {
         // The first row is the header
         if (position == 0) {
            return;
         }

         // In this branch the old report is dropped after term has been read; term's offsets are
         // still valid for text, which has not been edited yet.
         this.parsedReport = new ParsedReport();
         // Row 0 is the header, so row n maps to suggestion n-1. For example, row 2 picks
         // suggestions.get(1).
         ParsedReport.SuggestedComplaintType suggestion = term.suggestions.get(position - 1);
         // For type "D" terms, the suggestion is added inside parentheses after the term. With
         // "rash" ending at to=4 and suggestion "itchy", the text becomes "rash (itchy)". With
         // "rash (red)", it is inserted before the ')', giving "rash (red, itchy)".
         if (term.type.type.equals("D")) {
            StringBuilder builder = new StringBuilder(text);
            // The search for '(' starts at term.to, so any parentheses before the term are
            // ignored.
            int openIndex = text.indexOf('(', term.to);
            if (openIndex != -1) {
               int closeIndex = text.indexOf(')', openIndex);
               if (closeIndex != -1) {
                  this.complaintsInput.setText(builder.insert(closeIndex, String.format(", %s", suggestion.term)).toString());
               }
            } else {
               this.complaintsInput.setText(builder.insert(term.to, String.format(" (%s)", suggestion.term)).toString());
            }

            // The cursor goes back to the stored term index, not to the end of the inserted text.
            this.complaintsInput.setSelection(selection);
         } else {
            // For other term types, everything from term.from onward is replaced by the suggestion
            // with square brackets removed. Any text after the term is discarded.
            text = text.substring(0, term.from) + (suggestion.term == null ? null : suggestion.term.replace("[", "").replace("]", ""));
            this.complaintsInput.setText(text);
            this.complaintsInput.setSelection(text.length());
         }
      } else {
         // The completion is read before parsedReport is reset, because the reset would drop the
         // list this index points into.
         ParsedReport.Completion completion = this.parsedReport.completion.get(position);
         this.parsedReport = new ParsedReport();
         // A completion that starts at or past the end of the text is ignored. With text "hea"
         // (length 3), from=3 is rejected and the popup stays open.
         if (completion.from > text.length() - 1) {
            return;
         }

         // The text is cut at completion.from and the completion appended. For example, "my hea"
         // with from=3 and term "headache" gives "my headache", with the cursor at the end.
         String completedText = text.substring(0, completion.from) + completion.term;
         this.complaintsInput.setText(completedText);
         this.complaintsInput.setSelection(completedText.length());
      }

      this.suggestionPopup.dismiss();
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      // The home arrow closes the screen and the post menu item runs the same checks as the post
      // button. Any other item goes to the base class.
      int itemId = item.getItemId();
      if (itemId != android.R.id.home) {
         if (itemId != R.id.menu_post) {
            return super.onOptionsItemSelected(item);
         }
         this.submitReport();
         return true;
      }
      this.finish();
      return true;
   }

   @Override
   public final void onPause() {
      super.onPause();
      // Live updates are removed only when a location permission is held. locationManager is then
      // nulled, so startLocationUpdates has to fetch it again on the next resume.
      if (this.locationManager != null && this.locationListener != null) {
         if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            if (!this.permissionRequestPending) {
               ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 1);
               this.permissionRequestPending = true;
            }
         } else {
            this.locationManager.removeUpdates(this.locationListener);
         }

         this.locationManager = null;
      }

      // The dialog is dismissed and the pending school date recheck removed, so neither outlives
      // the visible activity.
      this.dismissDialog();
      this.uiHandler.removeCallbacks(this.schoolDayRefreshTask);
   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Request code 1 is the one used by every permission request in this class. Only the first
      // result is checked, which is the fine-location entry in that request's order. A denial does
      // nothing more.
      if (grantResults.length == 0) {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      } else if (requestCode != 1) {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
         this.startLocationUpdates();
      }

   }

   @Override
   public final void onResume() {
      super.onResume();
      // Runs the same logged-out check as onCreate, because the session may end while the activity
      // is in the background.
      if (!this.app.redirectIfLoggedOut(this)) {
         return;
      }
      if (this.pendingIntent != null) {
         // A deferred intent is started only while GaltafenApp.isActive is true.
         if (GaltafenApp.isActive) {
            this.startActivity(this.pendingIntent);
         } else {
            this.pendingIntent = pendingIntent;
         }
      }

      if (this.app.state.getActivePerson() == null) {
         return;
      }
      // Passing true lets the active report's text be copied back into the input.
      this.refreshForActivePerson(true);
      this.complaintsInput.setSelection(this.complaintsInput.length());
      // Focus moves to the main layout. updateSuggestions shows the popup only while the symptom
      // box has focus, so no popup appears on resume.
      this.findViewById(R.id.mainLayout).requestFocus();
   }

   /**
    * Closes the progress dialog if it is showing. Any exception from the dismiss is swallowed, so
    * callers such as onPause can't fail here.
    */
   public final void dismissDialog() {
      try {
         if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            return;
         }
      } catch (Exception e) {
         ;
      }

   }

   public final void fetchConsent() {
      // The flag is set before the request starts. While it is true, submitReport calls
      // fetchConsent again instead of posting.
      this.consentRequested = true;
      ApiRequest request = new ApiRequest(Uri.parse("https://wellnote.example/api/user/consent"), Consent.class);
      (new ReportSickTask(this, this, 5)).execute(new ApiRequest[]{request});
   }

   public final void fetchSchoolDayInfo() {
      // The cast assumes the active person is a Dependent with a school. refreshForActivePerson
      // calls this only in that case.
      Dependent dependent = (Dependent)this.app.state.getActivePerson();

      // If building or starting the request throws, the error is ignored but the delayed recheck
      // below is still posted.
      try {
         Uri.Builder builder = Uri.parse("https://wellnote.example/api/schools/schooldayinfo").buildUpon();
         builder.appendQueryParameter("schoolid", dependent.school.getIntId());
         ApiRequest request = new ApiRequest(builder.build(), SchoolDayInfo.class);
         (new ReportSickTask(this, this, 0)).execute(new ApiRequest[]{request});
      } catch (Exception e) {
         ;
      }

      // Check the school dates again in 15 minutes
      this.uiHandler.postDelayed(this.schoolDayRefreshTask, 900000L);
   }

   public final void refreshForActivePerson(boolean loadReportText) {
      // Location is turned off only for a dependent whose school is set and not blocked. Everyone
      // else, including users and dependents with no school, gets location tracking.
      boolean enableLocation;
      if (this.app.state.getActivePerson() instanceof Dependent && ((Dependent)this.app.state.getActivePerson()).school != null && !((Dependent)this.app.state.getActivePerson()).school.isBlocked) {
         enableLocation = false;
      } else {
         enableLocation = true;
      }

      this.locationEnabled = enableLocation;
      if (!this.locationEnabled) {
         this.locationLayout.setVisibility(View.GONE);
      }

      // Always called; startLocationUpdates itself returns at once when location is disabled.
      this.startLocationUpdates();
      this.updateSuggestions();
      // A dependent gets one of three absence states: checking dates (unblocked school), a fixed
      // notice (blocked school or school not on the service), or the absence row hidden (no school
      // at all).
      if (this.app.state.getActivePerson() instanceof Dependent) {
         Dependent dependent = (Dependent)this.app.state.getActivePerson();
         if (dependent.school != null) {
            if (!dependent.school.isBlocked) {
               this.reportAbsenceStatusText.setText("Checking School Dates\u2026");
               this.fetchSchoolDayInfo();
               // The flag is set after fetchSchoolDayInfo has started. Until that request's result
               // arrives, submitReport will refuse to post.
               this.checkingSchoolDates = true;
            } else {
               this.reportAbsenceText.setText("Report Absence");
               this.reportAbsenceStatusText.setText(this.getString(R.string.rsa_school_blocked, dependent.getNamePossessive()));
            }
         } else if (dependent.schoolIfNotOnGaltafen != null) {
            this.reportAbsenceText.setText("Report Absence");
            this.reportAbsenceStatusText.setText(this.getString(R.string.rsa_school_not_in_db, dependent.getNamePossessive()));
         } else {
            this.reportAbsenceLayout.setVisibility(View.GONE);
            this.reportAbsenceStatusText.setText("To report absence you\u2019ll need to set " + dependent.getNamePossessive() + " school.");
         }

         this.problemText.setText("What seems to be the problem with " + dependent.firstName + "?");
      } else {
         // Users reporting for themselves never see the absence row or its status text.
         this.reportAbsenceLayout.setVisibility(View.GONE);
         this.reportAbsenceTextLayout.setVisibility(View.GONE);
         this.problemText.setText("What seems to be the problem, " + this.app.state.getActivePerson().firstName + "?");
      }

      // The absence checkbox always starts disabled and unchecked here, whatever branch ran above.
      this.setReportAbsenceEnabled(false);
      // An active sick report that is not fine-or-better counts as an ongoing illness, so the
      // question asks about current symptoms.
      if (this.app.state.getActiveHealthReport() instanceof SickReport && !this.app.state.getActiveHealthReport().isFineOrBetter()) {
         if (this.app.state.getActivePerson() instanceof Dependent) {
            this.problemText.setText("What are " + this.app.state.getActivePerson().getNamePossessive() + " symptoms now?");
         } else {
            this.problemText.setText("What are your symptoms now?");
         }

         if (loadReportText) {
            SickReport report = (SickReport)this.app.state.getActiveHealthReport();
            String reportText = report.text;
            // The text is copied in only if it differs from what was last loaded. A resume then
            // keeps the user's unsaved edits unless the stored report itself has changed.
            if (reportText.compareTo(this.lastSymptomText) != 0) {
               this.complaintsInput.setText(reportText);
               this.lastSymptomText = reportText;
            }
         }
      } else if (loadReportText && this.complaintsInput.length() == 0) {
         // With no ongoing illness and an empty box, a parse of a single space is requested.
         // requestParse sends any string it is given unchanged.
         this.requestParse(" ");
      }

      // Consent is fetched only when the person reporting is the signed-in user.
      if (this.app.state.getActivePerson() instanceof User) {
         this.fetchConsent();
      }

      this.updateProfile();
   }

   /**
    * Sends the given text to the parse endpoint and passes the result to ReportSickTask in mode 1.
    * The pending counter is raised first, so the count includes this request from the moment it is
    * queued.
    */
   public final void requestParse(String text) {
      try {
         synchronized(this.pendingCounter) {
            this.pendingCounter.count++;
         }

         Uri.Builder builder = Uri.parse("https://wellnote.example/api/sickreport/parse").buildUpon();
         builder.appendQueryParameter("text", text);
         builder.appendQueryParameter("compact", "false");
         if (this.app.state.getActivePerson() instanceof Dependent) {
            builder.appendQueryParameter("dependentid", this.app.state.getActivePerson().id);
         }

         ApiRequest request = new ApiRequest(builder.build(), ParsedReport.class);
         // shouldCache is cleared, so each parse request is flagged as not to be cached.
         request.shouldCache = false;
         (new ReportSickTask(this, this, 1)).execute(new ApiRequest[]{request});
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Builds the SickReport from the active person, the trimmed text, the matched terms and the
    * location. It stores the report as the active health report and posts it in mode 3.
    */
   public final void sendReport() {
      SickReport report = new SickReport();
      String text;
      // Reusing illnessId links this post to the ongoing illness. The cast assumes that any active
      // report that is not fine-or-better is a SickReport.
      if (this.app.state.getActiveHealthReport() != null && !this.app.state.getActiveHealthReport().isFineOrBetter()) {
         report.illnessId = ((SickReport)this.app.state.getActiveHealthReport()).illnessId;
      }

      // Exactly one of dependentId and userId is set, depending on who the report is about.
      if (this.app.state.getActivePerson() instanceof Dependent) {
         report.dependentId = this.app.state.getActivePerson().getId();
      } else {
         report.userId = this.app.state.getActivePerson().getId();
      }

      text = this.complaintsInput.getText().toString();
      report.text = text.trim();
      if (this.parsedReport != null) {
         report.complaints = new ArrayList();
         // Each matched term becomes one Complaint carrying its type and that type's id. With no
         // matched terms, the complaint list is empty.
         Iterator iterator = this.parsedReport.matchedTerm.iterator();

         while(iterator.hasNext()) {
            ParsedReport.MatchedTerm term = (ParsedReport.MatchedTerm)iterator.next();
            Complaint complaint = new Complaint();
            complaint.complaintType = term.type;
            complaint.complaintTypeId = complaint.complaintType.id;
            report.complaints.add(complaint);
         }
      }

      // Fallback location with a very wide radius when no fix is available
      if (this.location == null && this.locationEnabled) {
         this.location = new Location();
         this.location.setLongitude(new BigDecimal(50));
         this.location.setLatitude(new BigDecimal(0));
         // The fallback radius is 500,000. It is not replaced later in this class unless
         // updateLocation runs with a real fix.
         this.location.accuracyRadius = 500000L;
      }

      report.location = this.location;
      // The report becomes the active health report before the post starts, so other screens
      // reading app.state see it even while the request is in flight.
      this.app.state.setActiveHealthReport(report);
      Uri uri = Uri.parse("https://wellnote.example/api/sickreport");
      ApiRequest request = new ApiRequest(uri, SickReportPostResponse.class, report);
      (new ReportSickTask(this, this, 3)).execute(new ApiRequest[]{request});
   }

   public final void showPostingDialog() {
      // Configured and shown only if it isn't already visible, so repeated taps don't stack
      // dialogs. It can't be cancelled by the user.
      if (!this.progressDialog.isShowing()) {
         this.progressDialog.setMessage("Posting sick report\u2026");
         this.progressDialog.setCancelable(false);
         this.progressDialog.setIndeterminate(true);
         this.progressDialog.show();
      }

   }

   /**
    * Seeds lastLocation from cached fixes and then subscribes to live fixes. It is called on every
    * refresh and again after the location permission is granted.
    */
   public final void startLocationUpdates() {
      if (!this.locationEnabled) {
         return;
      }
      // Each call looks up the system service again, since onPause nulls the field.
      this.locationManager = (LocationManager)this.getSystemService("location");
      if (this.locationManager == null) {
         return;
      }
      Criteria criteria = new Criteria();
      criteria.setAccuracy(Criteria.ACCURACY_FINE);
      // The true flag limits the choice to enabled providers. The result can be null when none is
      // available, which is why it is checked before use.
      String bestProvider = this.locationManager.getBestProvider(criteria, true);
      // A listener from an earlier call (the permission answer, then resume) stops before its
      // replacement starts.
      if (this.locationListener != null) {
         this.locationManager.removeUpdates(this.locationListener);
      }
      this.locationListener = new ActivityLocationListener(this);
      // Cached fixes from network, passive and the best provider are checked in turn. lastLocation
      // keeps whichever isBetterLocation prefers.
      this.registerLastKnownLocation("network");
      this.registerLastKnownLocation("passive");
      if (bestProvider != null) {
         this.registerLastKnownLocation(bestProvider);
      }

      // A cached fix updates the screen and requests a place name right away, before any live fix
      // arrives.
      if (this.lastLocation != null) {
         this.updateLocation();
      }

      if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
         if (!this.permissionRequestPending) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 1);
            this.permissionRequestPending = true;
         }

      } else if (bestProvider != null) {
         // Zero minimum time and distance ask for every fix the provider reports. Each one is
         // handled by the listener created above.
         this.locationManager.requestLocationUpdates(bestProvider, 0L, 0.0F, this.locationListener);
      }
   }

   /**
    * Checks run in this order: school dates, then consent fetch state or an empty box, then the
    * absence warning, then the consent dialog. Only after all of them pass is the report posted.
    */
   public final void submitReport() {
      boolean canSend;
      if (this.checkingSchoolDates && this.schoolDayInfo == null) {
         try {
            Toast.makeText(this.app, "Sorry but you can\u2019t send a report until we\u2019ve checked the school term dates. Please wait\u2026", Toast.LENGTH_LONG).show();
         } catch (Exception e) {
         }

         canSend = false;
      } else if (!this.consentRequested) {
         // The symptom box is validated only when no consent fetch is flagged. Otherwise a consent
         // fetch is restarted and the user is asked to try again.
         canSend = this.validateSymptoms();
      } else {
         this.fetchConsent();

         try {
            Toast.makeText(this.app, "We\u2019re still retrieving your details from the Wellnote servers. Please try again in a moment.", Toast.LENGTH_LONG).show();
         } catch (Exception e) {
         }

         canSend = false;
      }

      if (!canSend) {
         return;
      }

      if (this.app.state.getActivePerson() instanceof Dependent) {
         School school = ((Dependent)this.app.state.getActivePerson()).school;
         // The warning appears only when the absence row is visible, its checkbox is enabled but
         // unchecked, and the school is set and not blocked.
         if (this.reportAbsenceLayout.getVisibility() != View.GONE && this.reportAbsenceCheckBox.isEnabled() && !this.reportAbsenceCheckBox.isChecked() && school != null && !school.isBlocked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Absence Won\u2019t Be Reported");
            builder.setMessage("You haven\u2019t asked us to tell " + ((Dependent)this.app.state.getActivePerson()).school.shortName + " that " + this.app.state.getActivePerson().firstName + " is off sick.");
            builder.setPositiveButton("Continue", new ConsentDialogClickListener(this, 0));
            builder.setNegativeButton("Go Back", new ConsentDialogClickListener(this, 1));
            builder.show();
            return;
         }
      }

      // If consent hasn't been given, the post waits for the consent dialog. Its Yes handler takes
      // over from here, and the No handler receives the person and the app.
      if (!this.app.state.getActivePerson().consentGiven) {
         ConsentDialogClickListener yesListener = new ConsentDialogClickListener(this, 2);
         Person person = this.app.state.getActivePerson();
         boolean isDependent;
         if (person instanceof Dependent) {
            isDependent = true;
         } else {
            isDependent = false;
         }
         String consentMessage = isDependent ? "Do you consent to us processing your messages about your child\u2019s health?" : "Do you consent to us processing your sick reports?";
         String newPrefix;
         // Before a fixed millisecond cutoff, "new " is inserted into the consent explanation
         // text; after it, nothing is inserted.
         if (System.currentTimeMillis() < 1535760000000L) {
            newPrefix = "new ";
         } else {
            newPrefix = "";
         }

         LinearLayout consentLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.alert_consent, null);
         TextView messageView = (TextView)consentLayout.findViewById(R.id.tvConsentMessage);
         TextView whyAskingView = (TextView)consentLayout.findViewById(R.id.tvWhyAsking);
         TextView whyDetailView = (TextView)consentLayout.findViewById(R.id.tvWhyDetail);
         messageView.setText(consentMessage);
         // The explanation is formatted with the prefix, an optional "child’s " and the privacy
         // URI. It is rendered as HTML with clickable links.
         whyDetailView.setText(Html.fromHtml(this.getString(R.string.aca_consent_why, new Object[]{newPrefix, isDependent ? "child\u2019s " : "", Uri.parse("https://wellnote.example/privacy")})));
         whyDetailView.setMovementMethod(LinkMovementMethod.getInstance());
         // Tapping the "why" line is handled by ClickListener, which is given the detail view.
         whyAskingView.setOnClickListener(new ClickListener(whyDetailView, 4));
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle("Consent");
         builder.setView(consentLayout);
         builder.setPositiveButton("Yes", yesListener);
         builder.setNegativeButton("No", new ConsentListener(person, this.app));
         builder.show();
      } else {
         // The dialog is shown before the request starts, so the post is never running without its
         // progress indicator.
         this.showPostingDialog();
         this.sendReport();
      }

   }

   /**
    * Copies lastLocation into the report's location, updates the location row, and requests a
    * place name in mode 4. lastLocation must be non-null when this is called.
    */
   public final void updateLocation() {
      if (this.location == null) {
         this.location = new Location();
      }

      this.location.setLongitude(new BigDecimal(this.lastLocation.getLongitude()));
      this.location.setLatitude(new BigDecimal(this.lastLocation.getLatitude()));

      try {
         // The radius sent is twice the fix's accuracy, rounded. An accuracy of 12.3 m gives 24.6,
         // which rounds to 25.
         float radius = this.lastLocation.getAccuracy() * 2.0F;
         this.location.accuracyRadius = Math.round(radius);
      } catch (Exception e) {
         this.location.accuracyRadius = 0L;
      }

      this.locationIcon.setImageResource(R.drawable.location_found);
      this.locationTitle.setText("Location Found");

      // Raw coordinates are shown only until a place name is known. Once it is set, the existing
      // text is kept.
      if (this.location.placeName == null) {
         this.locationText.setText(this.location.getLatitudeString() + ", " + this.location.getLongitudeString());
      }

      Uri.Builder builder = Uri.parse("https://wellnote.example/api/location/place").buildUpon();
      builder.appendQueryParameter("lat", this.location.getLatitudeString());
      builder.appendQueryParameter("long", this.location.getLongitudeString());
      long accuracyRadius = this.location.accuracyRadius;
      // The acc parameter is sent only for a positive radius, so a radius of 0 sends a
      // coordinate-only lookup.
      if (accuracyRadius > 0L) {
         builder.appendQueryParameter("acc", String.valueOf(accuracyRadius));
      }

      ApiRequest request = new ApiRequest(builder.build(), Places.class);
      (new ReportSickTask(this, this, 4)).execute(new ApiRequest[]{request});
   }

   /**
    * Loads the active person's profile picture into the header image, with a placeholder chosen by
    * person type. The background is tinted from the person's colour. The active person must not be
    * null.
    */
   public final void updateProfile() {
      Person person = this.app.state.getActivePerson();
      int placeholder;
      if (person instanceof User) {
         placeholder = R.drawable.icon_user_150;
      } else {
         placeholder = R.drawable.icon_dep_150;
      }

      ImageLoader.loadImage(this, (ImageManager)com.bumptech.glide.Glide.with(this), person.getProfileUrl(this), placeholder).into(this.imageView);
      FieldErrors.applyPersonColour(this, this.imageLayout.getBackground(), person);
   }

   public final void updateSuggestions() {
      // Completions are rewritten in place, once for each parsed report, so that each term
      // contains the whole word from the first completion's start. For example, first from=4
      // "headache" and second from=6 "ad" turns the second into "he" + "ad" = "head". Square
      // brackets are then removed.
      if (this.parsedReport != null && this.parsedReport.completion != null && this.completions != this.parsedReport.completion) {
         this.completions = this.parsedReport.completion;
         if (this.completions.size() > 0) {
            int firstFrom = ((ParsedReport.Completion)this.completions.get(0)).from;
            Iterator iterator = this.completions.iterator();

            while(iterator.hasNext()) {
               ParsedReport.Completion completion = (ParsedReport.Completion)iterator.next();
               // Prefix later completions with the text they share with the first one
               if (completion.from > firstFrom) {
                  // The first completion has already had its brackets stripped by the time later
                  // entries use it as a prefix source, since it is handled first in the loop.
                  // Offsets therefore count cleaned characters.
                  completion.term = ((ParsedReport.Completion)this.completions.get(0)).term.substring(0, completion.from - firstFrom) + completion.term;
               }

               String term = completion.term;
               String cleanTerm;
               if (term == null) {
                  cleanTerm = null;
               } else {
                  cleanTerm = term.replace("[", "").replace("]", "");
               }

               completion.term = cleanTerm;
            }
         }
      }

      // The adapter is created and attached only once. Later calls reuse it and just clear and
      // refill it.
      if (this.suggestionAdapter == null) {
         this.suggestionAdapter = new DropdownAdapter(this);
         this.suggestionAdapter.setNotifyOnChange(true);
         this.suggestionPopup.setAdapter(this.suggestionAdapter);
         this.suggestionPopup.setOnItemClickListener(this);
      }

      // If the selected term has suggestions, the popup lists them under a header that depends on
      // the term type. Otherwise it lists the completions.
      ParsedReport.MatchedTerm term = this.parsedReport.getTermAtIndex(this.selectedTermIndex);
      this.suggestionAdapter.clear();
      this.suggestionAdapter.header = null;
      int from;
      if (term != null && term.suggestions != null && term.suggestions.size() > 0) {
         from = term.from;
         Iterator suggestionIterator = term.suggestions.iterator();

         while(suggestionIterator.hasNext()) {
            ParsedReport.SuggestedComplaintType suggestion = (ParsedReport.SuggestedComplaintType)suggestionIterator.next();
            this.suggestionAdapter.add(suggestion.toString());
         }

         String header;
         if (term.type.type.equals("D")) {
            header = "What are the symptoms?";
         } else {
            header = "Can you be more specific?";
         }

         this.suggestionAdapter.header = header;
      } else {
         from = 0;
         Iterator completionIterator = this.completions.iterator();

         while(completionIterator.hasNext()) {
            ParsedReport.Completion completion = (ParsedReport.Completion)completionIterator.next();
            this.suggestionAdapter.add(completion.toString());
            // from ends up as the last completion's start, which becomes the popup's anchor point
            // in the text.
            from = completion.from;
         }
      }

      int anchorOffset = from;
      // The anchor is clamped to the text length. For example, from=12 with 10 characters of text
      // gives an offset of 10.
      if (from > this.complaintsInput.getText().length()) {
         anchorOffset = this.complaintsInput.getText().length();
      }

      this.suggestionAdapter.notifyDataSetChanged();

      // Measure the widest row to size the popup
      // Both specs are UNSPECIFIED, so each row reports its natural width.
      int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int count = this.suggestionAdapter.getCount();
      FrameLayout measureParent = null;
      View itemView = null;
      int maxWidth = 0;
      int viewType = 0;
      // A row view is reused only while consecutive rows share a view type. A new type starts from
      // null so the adapter inflates the right layout.
      for (int position = 0; position < count; position++) {
         int itemViewType = this.suggestionAdapter.getItemViewType(position);
         if (itemViewType != viewType) {
            itemView = null;
            viewType = itemViewType;
         }

         if (measureParent == null) {
            measureParent = new FrameLayout(this);
         }

         itemView = this.suggestionAdapter.getView(position, itemView, measureParent);
         itemView.measure(widthSpec, heightSpec);
         int measuredWidth = itemView.getMeasuredWidth();
         if (measuredWidth > maxWidth) {
            maxWidth = measuredWidth;
         }
      }

      // The popup is never wider than the symptom box.
      int popupWidth = Math.min(maxWidth, this.complaintsInput.getWidth());
      this.suggestionPopup.setContentWidth(popupWidth);
      // When the popup is narrower than the box and has rows, a background thread running
      // CursorPositionRunnable is given the anchor offset and width. Otherwise the popup sits
      // flush with the box's left edge.
      if (popupWidth != this.complaintsInput.getWidth() && !this.suggestionAdapter.isEmpty()) {
         (new Thread(new CursorPositionRunnable(this, anchorOffset, popupWidth))).start();
      } else {
         this.suggestionPopup.setHorizontalOffset(0);
      }

      // The popup shows only when it has rows, the window has focus and the symptom box has focus.
      // In any other state it is dismissed.
      if (!this.suggestionAdapter.isEmpty() && this.hasWindowFocus() && this.complaintsInput.hasFocus()) {
         this.suggestionPopup.show();
      } else {
         this.suggestionPopup.dismiss();
      }

   }

   /**
    * Returns false and shows an error on the box when the text is empty or only whitespace.
    * Otherwise it clears any error by passing null and returns true.
    */
   public final boolean validateSymptoms() {
      if (this.complaintsInput.getText().toString().trim().length() == 0) {
         if (this.app.state.getActivePerson() instanceof Dependent) {
            StringBuilder message = new StringBuilder();
            message.append("Enter ");
            message.append(this.app.state.getActivePerson().getNamePossessive());
            message.append(" symptoms");
            FieldErrors.showError(this.complaintsInput, message.toString());
         } else {
            FieldErrors.showError(this.complaintsInput, "Enter your symptoms");
         }

         return false;
      } else {
         FieldErrors.showError(this.complaintsInput, null);
         return true;
      }
   }

   // Decides whether a new fix should replace the current best one
   public static boolean isBetterLocation(android.location.Location candidate, android.location.Location current) {
      // A missing current fix always loses, even to a null candidate. A null candidate never
      // replaces an existing fix.
      if (current == null) {
         return true;
      } else if (candidate == null) {
         return false;
      } else {
         long timeDelta = candidate.getTime() - current.getTime();
         boolean isSignificantlyOlder;
         // The window is 120,000 ms either way. A candidate 3 minutes newer wins outright, and one
         // 3 minutes older loses outright.
         if (timeDelta < -120000L) {
            isSignificantlyOlder = true;
         } else {
            isSignificantlyOlder = false;
         }

         boolean isNewer;
         if (timeDelta > 0L) {
            isNewer = true;
         } else {
            isNewer = false;
         }

         boolean isSignificantlyNewer;
         if (timeDelta > 120000L) {
            isSignificantlyNewer = true;
         } else {
            isSignificantlyNewer = false;
         }

         if (isSignificantlyNewer) {
            return true;
         } else if (isSignificantlyOlder) {
            return false;
         } else {
            // The accuracy difference is truncated to an int, so small changes count as equal. For
            // example, 10.4 against 10.0 gives 0, which is neither more nor less accurate.
            int accuracyDelta = (int)(candidate.getAccuracy() - current.getAccuracy());
            boolean isLessAccurate;
            if (accuracyDelta > 0) {
               isLessAccurate = true;
            } else {
               isLessAccurate = false;
            }

            boolean isMoreAccurate;
            if (accuracyDelta < 0) {
               isMoreAccurate = true;
            } else {
               isMoreAccurate = false;
            }

            float distance = current.distanceTo(candidate);
            String candidateProvider = candidate.getProvider();
            String currentProvider = current.getProvider();
            if (candidateProvider != null) {
               candidateProvider.equals(currentProvider);
            }

            // Within the time window, a more accurate fix wins. A newer fix that is at least as
            // accurate wins only if it lies more than 10 m away.
            if (isMoreAccurate) {
               return true;
            } else if (isNewer && !isLessAccurate && distance > 10.0F) {
               return true;
            } else {
               return false;
            }
         }
      }
   }

   /**
    * Offers the provider's cached fix to isBetterLocation and keeps it if it is better. It uses
    * locationManager, which startLocationUpdates sets before calling this. Without permission, it
    * requests permission instead of reading a fix.
    */
   public final void registerLastKnownLocation(String provider) {
      if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
         if (!this.permissionRequestPending) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 1);
            this.permissionRequestPending = true;
         }

      } else {
         android.location.Location lastKnown = this.locationManager.getLastKnownLocation(provider);
         if (isBetterLocation(lastKnown, this.lastLocation)) {
            this.lastLocation = lastKnown;
         }

      }
   }

   /**
    * The checkbox is enabled and checked together, so enabling absence reporting also opts in by
    * default. The label is greyed out while the checkbox is disabled.
    */
   public final void setReportAbsenceEnabled(boolean enabled) {
      this.reportAbsenceCheckBox.setEnabled(enabled);
      this.reportAbsenceCheckBox.setChecked(enabled);
      if (enabled) {
         this.reportAbsenceText.setTextColor(this.getResources().getColor(R.color.sTextColour));
      } else {
         this.reportAbsenceText.setTextColor(Color.LTGRAY);
      }

   }
}
