/*
 * Runs a date calculator screen with two date-time blocks and eight amount fields, from
 * milliseconds to years, whose combined state lives in one CalculatorState. Date, time and zone
 * picks, checkbox toggles and amount edits all write into that state and then call refreshResults,
 * which either fills a results table or shows a placeholder. A second object, PickerState, records
 * which block is being edited and which parts were picked in the current round. commitSpend spends
 * one coin on a finished result, closes the round and clears those flags. setUpListeners must run
 * before the picker, handler or reward model are used; the calculator is loaded from the database
 * in onViewCreated or from the saved bundle in onViewStateRestored, and is written back as JSON in
 * onSaveInstanceState.
 */
package app.calculator.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TimePicker

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.room.util.performBlocking

import app.calculator.R
import base.BaseFragment
import coins.CoinsBalanceDialog
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.maltaisn.calcdialog.CalcDialog
import com.tyganeutronics.timedifference.interfaces.ReviewableActivity
import data.PickerState
import helpers.FormatUtils
import model.CalculatorState
import observers.RewardObserver
import prefs.Prefs
import prompts.ResetPromptRunnable
import runners.ResetRunnable
import share.CalculationHelper
import dialogs.ShareDialogFragment
import storage.DatabaseProvider
import storage.StoredStateQuery
import tasks.SpendLogTask
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal
import viewmodels.RewardViewModel
import views.ViewUtils
import zones.ZoneSelection
import zones.ZoneSelectorCallback

import java.math.BigDecimal
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * Serves as its own listener for clicks, date and time dialogs, checkbox changes, zone selection
 * and calculator-dialog values, so each of those callbacks works on the shared calculator and
 * picker fields.
 */
class CalculatorFragment : BaseFragment(), View.OnClickListener, DatePickerDialog.OnDateSetListener,
  TimePickerDialog.OnTimeSetListener, CompoundButton.OnCheckedChangeListener, ZoneSelectorCallback,
  CalcDialog.CalcDialogCallback {

  /**
   * Bound to the main looper in setUpListeners; only used to post and cancel resetRunnable.
   */
  lateinit var handler: Handler

  /**
   * Holds both calendars, the eight amounts, the sync flags and lastUpdate. It is set once per
   * fragment instance in onViewCreated, or replaced from the saved bundle.
   */
  lateinit var calculator : CalculatorState

  /**
   * Tracks which block ("pickerOne" or "pickerTwo") is being edited and whether a date, time or
   * zone was already picked in the current round.
   */
  lateinit var picker : PickerState

  val calculationHelper = CalculationHelper()

  /**
   * Posted whenever a sync checkbox becomes checked, and cancelled in onDestroyView so it cannot
   * run after the view is gone.
   */
  val resetRunnable = ResetRunnable(this, 19)

  /**
   * Scoped to this fragment through ViewModelProvider(this); its balance feeds the menu title, the
   * observer and checkCoins.
   */
  lateinit var rewardViewModel: RewardViewModel

  override fun setUpListeners() {
    // Builds a fresh picker with no selection and no picks in the round; onViewStateRestored
    // builds one the same way before reapplying the saved selection.
    val pickerState = PickerState(18, false)
    pickerState.dateSelected = false
    pickerState.timeSelected = false
    pickerState.zoneSelected = false
    pickerState.lastPicker = "pickerNON"
    pickerState.selectedPicker = ""
    picker = pickerState
    handler = Handler(Looper.getMainLooper())

    // Must be created here, before observeRewards or onPrepareOptionsMenu read its balance.
    rewardViewModel = ViewModelProvider(this).get(RewardViewModel::class.java)

    // Both blocks share one child layout, so they are told apart only by the key passed here,
    // which later drives the "pickerOne"/"pickerTwo" branches.
    setUpPicker(requireView().findViewById(R.id.calendar_one), "pickerOne")

    setUpPicker(requireView().findViewById(R.id.calendar_two), "pickerTwo")

    (requireView().findViewById<TextInputLayout>(R.id.milliseconds_balance))
        .setEndIconOnClickListener(ActionClickListener(this, 1))

    (requireView().findViewById<TextInputLayout>(R.id.seconds_balance))
        .setEndIconOnClickListener(ActionClickListener(this, 2))

    (requireView().findViewById<TextInputLayout>(R.id.minutes_balance))
        .setEndIconOnClickListener(ActionClickListener(this, 3))

    (requireView().findViewById<TextInputLayout>(R.id.hours_balance))
        .setEndIconOnClickListener(ActionClickListener(this, 4))

    (requireView().findViewById<TextInputLayout>(R.id.days_balance))
        .setEndIconOnClickListener(ActionClickListener(this, 5))

    (requireView().findViewById<TextInputLayout>(R.id.weeks_balance))
        .setEndIconOnClickListener(ActionClickListener(this, 6))

    (requireView().findViewById<TextInputLayout>(R.id.months_balance))
        .setEndIconOnClickListener(ActionClickListener(this, 7))

    (requireView().findViewById<TextInputLayout>(R.id.years_balance))
        .setEndIconOnClickListener(ActionClickListener(this, 8))

    // Watcher indexes 0..7 follow the fields from milliseconds to years. The end-icon listeners
    // above use codes 1..8 in that same order, and code 0 is used by the compare view.
    requireView().findViewById<TextInputEditText>(R.id.milliseconds_edit_text)
        .addTextChangedListener(FieldTextWatcher(this, 0))

    requireView().findViewById<TextInputEditText>(R.id.seconds_edit_text)
        .addTextChangedListener(FieldTextWatcher(this, 1))

    requireView().findViewById<TextInputEditText>(R.id.minutes_edit_text)
        .addTextChangedListener(FieldTextWatcher(this, 2))

    requireView().findViewById<TextInputEditText>(R.id.hours_edit_text)
        .addTextChangedListener(FieldTextWatcher(this, 3))

    requireView().findViewById<TextInputEditText>(R.id.days_edit_text)
        .addTextChangedListener(FieldTextWatcher(this, 4))

    requireView().findViewById<TextInputEditText>(R.id.weeks_edit_text)
        .addTextChangedListener(FieldTextWatcher(this, 5))

    requireView().findViewById<TextInputEditText>(R.id.months_edit_text)
        .addTextChangedListener(FieldTextWatcher(this, 6))

    requireView().findViewById<TextInputEditText>(R.id.years_edit_text)
        .addTextChangedListener(FieldTextWatcher(this, 7))

    // Both checkboxes share the id calendar_check, so each is found inside its own block;
    // onCheckedChanged tells them apart the same way.
    for (id in listOf(R.id.calendar_one, R.id.calendar_two)) {
      val calendar = requireView().findViewById<LinearLayoutCompat>(id)
      calendar.findViewById<AppCompatCheckBox>(R.id.calendar_check)
          .setOnCheckedChangeListener(this)
    }

    // This button belongs to the activity layout rather than this fragment's view, so it is looked
    // up through requireActivity.
    requireActivity().findViewById<ExtendedFloatingActionButton>(R.id.calendar_difference)
        .setOnClickListener(this)

    val calendarCompare = requireView().findViewById<View>(R.id.calendar_compare)

    TooltipCompat.setTooltipText(calendarCompare,
        getString(R.string.util_swap_dates_tooltip))

    // The compare view gets code 0, which no amount field uses.
    calendarCompare.setOnClickListener(ActionClickListener(this, 0))

    requireView().findViewById<AppCompatButton>(R.id.done_button)
        .setOnClickListener(this)

    val setCalendarButton = requireView()
        .findViewById<AppCompatImageButton>(R.id.set_calendar_button)
    // Each of the three action buttons gets a click listener only when FormatUtils reports the
    // device can handle that action; otherwise the button is removed from layout with GONE.
    setCalendarButton.visibility = if (FormatUtils.canAddCalendarEvent(requireContext())) {
      setCalendarButton.setOnClickListener(this)
      View.VISIBLE
    } else {
      View.GONE
    }

    val setAlarmButton = requireView().findViewById<AppCompatImageButton>(R.id.set_alarm_button)
    setAlarmButton.visibility = if (FormatUtils.canSetAlarm(requireContext())) {
      setAlarmButton.setOnClickListener(this)
      View.VISIBLE
    } else {
      View.GONE
    }

    val setTimerButton = requireView().findViewById<AppCompatImageButton>(R.id.set_timer_button)
    setTimerButton.visibility = if (FormatUtils.canSetTimer(requireContext())) {
      setTimerButton.setOnClickListener(this)
      View.VISIBLE
    } else {
      View.GONE
    }

    ViewUtils.hideKeyboard(this)
  }

  override fun observeRewards() {
    ViewUtils.setTitle(this, R.string.app_name)
    // The balance is observed with this fragment as lifecycle owner, so updates stop once the
    // fragment is destroyed.
    rewardViewModel.balance.observe(this, RewardObserver(this, 1))
  }

  /**
   * Request codes 1..8 are the amount fields from milliseconds to years; a null value clears one.
   */
  override fun onValueEntered(requestCode: Int, value: BigDecimal?) {
    val ids = listOf(R.id.milliseconds_edit_text, R.id.seconds_edit_text, R.id.minutes_edit_text,
        R.id.hours_edit_text, R.id.days_edit_text, R.id.weeks_edit_text, R.id.months_edit_text,
        R.id.years_edit_text)
    // The list index is requestCode - 1, so a code outside 1..8 throws. BigDecimal.toLong drops
    // any fraction: 2.7 enters as 2.
    setAmountText(requireView().findViewById(ids[requestCode - 1]), value?.toLong() ?: 0)
  }

  /**
   * Falls back to the current moment when neither block is selected, for example right after
   * setUpListeners has set selectedPicker to empty.
   */
  fun getSelectedTime() : ZonedDateTime {
    return when (picker.selectedPicker) {
      "pickerOne" -> calculator.calendarOne
      "pickerTwo" -> calculator.calendarTwo
      else -> ZonedDateTime.now()
    }
  }

  /**
   * Rewrites all three labels of one block; showDate, showHour and showTimeZone can also be called
   * one at a time when only one part changes.
   */
  fun showDateTime(vg: View, t : ZonedDateTime) {
    showDate(vg, t)
    showHour(vg, t)
    showTimeZone(vg, t)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Skipped when the view is recreated while this instance lives on, so an existing calculator
    // is never overwritten by the stored row.
    if (!::calculator.isInitialized) {

      // The preference defaults to true. performBlocking blocks the calling thread until
      // the row is read. A disabled preference or a null result falls back to a new
      // CalculatorState.
      calculator = if (Prefs.getPreferences(requireContext()).getBoolean("calculator_state", true)) {
        val calculatorDao = DatabaseProvider.getDatabase().calculatorDao()
        performBlocking(calculatorDao.db, true, false,
            StoredStateQuery(calculatorDao, 5))
            ?.let {
              // The restored copy comes from the stored row's JSON, with both instants reset to
              // Instant.MIN.
              val restored = CalculatorState(it.toJson())
              restored.startInstant = Instant.MIN
              restored.endInstant = Instant.MIN
              restored
            }
      } else { null } ?: CalculatorState()

      // Pushes the loaded state into the views; amounts of zero appear as empty fields through
      // setAmountText.
      showDateTime(requireView().findViewById(R.id.calendar_one), calculator.calendarOne)
      showDateTime(requireView().findViewById(R.id.calendar_two), calculator.calendarTwo)

      setAmountText(requireView().findViewById(R.id.milliseconds_edit_text), calculator.amountMs)
      setAmountText(requireView().findViewById(R.id.seconds_edit_text), calculator.amountSec)
      setAmountText(requireView().findViewById(R.id.minutes_edit_text), calculator.amountMin)
      setAmountText(requireView().findViewById(R.id.hours_edit_text), calculator.amountHour)
      setAmountText(requireView().findViewById(R.id.days_edit_text), calculator.amountDay)
      setAmountText(requireView().findViewById(R.id.weeks_edit_text), calculator.amountWeek)
      setAmountText(requireView().findViewById(R.id.months_edit_text), calculator.amountMonth)
      setAmountText(requireView().findViewById(R.id.years_edit_text), calculator.amountYear)

      // Only true sync flags are applied, so a freshly inflated, unchecked box stays untouched
      // when the flag is false.
      if (calculator.calendarOneSync) {
        val calendarOne = requireView().findViewById<LinearLayoutCompat>(R.id.calendar_one)
        calendarOne.findViewById<AppCompatCheckBox>(R.id.calendar_check).isChecked = true
      }

      if (calculator.calendarTwoSync) {
        val calendarTwo = requireView().findViewById<LinearLayoutCompat>(R.id.calendar_two)
        calendarTwo.findViewById<AppCompatCheckBox>(R.id.calendar_check).isChecked = true
      }
    }
  }

  override fun onViewStateRestored(savedInstanceState: Bundle?) {
    super.onViewStateRestored(savedInstanceState)

    savedInstanceState?.let {

      // The saved key is reapplied through select() on a fresh picker, so the per-round date, time
      // and zone flags always start false after restore.
      if (it.containsKey("picker")) {
        val selected = it.getString("picker")!!
        val restored = PickerState(18, false)
        restored.dateSelected = false
        restored.timeSelected = false
        restored.zoneSelected = false
        restored.lastPicker = "pickerNON"
        restored.selectedPicker = ""
        restored.select(selected)
        picker = restored
      }

      if (it.containsKey("calculator")) {
        val saved = CalculatorState(it.getString("calculator")!!)
        // Both boxes share one id, so their restored states collide. They are set from the saved
        // copy before it is taken, so their listener leaves its lastUpdate alone.
        requireView().findViewById<LinearLayoutCompat>(R.id.calendar_one)
            .findViewById<AppCompatCheckBox>(R.id.calendar_check).isChecked = saved.calendarOneSync
        requireView().findViewById<LinearLayoutCompat>(R.id.calendar_two)
            .findViewById<AppCompatCheckBox>(R.id.calendar_check).isChecked = saved.calendarTwoSync
        calculator = saved
        showDateTime(requireView().findViewById(R.id.calendar_one), calculator.calendarOne)
        showDateTime(requireView().findViewById(R.id.calendar_two), calculator.calendarTwo)
        refreshResults()
      }
    }
  }

  override fun onPause() {
    super.onPause()
    ViewUtils.hideKeyboard(this)
  }

  /**
   * Both values are stored as strings; CalculatorState is rebuilt from its JSON in
   * onViewStateRestored.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    outState.putString("picker", picker.selectedPicker)
    outState.putString("calculator", calculator.toJson())
  }

  override fun onClick(v: View) {

    when(v.id) {

      R.id.calendar_difference -> reset()

      // The share dialog gets its own JSON copy of the calculator, so later edits here do not
      // change what it shows.
      R.id.done_button -> {
        ViewUtils.hideKeyboard(this)
        val calculatorBundle = Bundle()
        calculatorBundle.putString("calculator", calculator.toJson())
        val shareDialog = ShareDialogFragment()
        shareDialog.arguments = calculatorBundle
        shareDialog.show(childFragmentManager, "shareDialog")
        // Sharing a finished result ends the round: the coin is spent and the picker flags are
        // cleared.
        commitSpend()
        FirebaseAnalytics.getInstance(requireContext())
            .logEvent("share_result_raw", null)
        requireActivity() as ReviewableActivity
      }

      R.id.set_calendar_button -> {
        ViewUtils.hideKeyboard(this)
        FormatUtils.addCalendarEvent(requireContext(), calculator)
        FirebaseAnalytics.getInstance(requireContext())
          .logEvent("setCalendar", null)
        requireActivity() as ReviewableActivity
      }

      R.id.set_alarm_button -> {
        ViewUtils.hideKeyboard(this)
        FormatUtils.setAlarm(requireContext(), calculator)
        FirebaseAnalytics.getInstance(requireContext())
          .logEvent("setAlarm", null)
        requireActivity() as ReviewableActivity
      }

      R.id.set_timer_button -> {
        ViewUtils.hideKeyboard(this)
        FormatUtils.setTimer(requireContext(), calculator)
        FirebaseAnalytics.getInstance(requireContext())
          .logEvent("setTimer", null)
        requireActivity() as ReviewableActivity
      }
    }
  }

  /**
   * Picking a date for a block whose date was already picked this round first closes the previous
   * round with commitSpend. dateSelected is set only at the end, so the first pick of a round
   * never spends.
   */
  override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {

    when (picker.selectedPicker) {

      "pickerOne" -> {

        if (picker.isDateSelected()) commitSpend()

        // DatePicker months are zero-based, so month 0 becomes January (1). The time and zone of
        // the calendar are kept.
        calculator.calendarOne = calculator.calendarOne
            .withYear(year).withMonth(month + 1).withDayOfMonth(dayOfMonth)

        showDate(requireView().findViewById(R.id.calendar_one),
            calculator.calendarOne)

        FirebaseAnalytics.getInstance(requireContext())
            .logEvent("date_picker_one_selected", Bundle())

        uncheckPicker(requireView().findViewById(R.id.calendar_one))
      }

      "pickerTwo" -> {

        // For the second block, add/subtract mode also ends the round, and the amount fields are
        // cleared unless the picker still reports a date pick afterwards.
        if (calculator.isAddSubject() || picker.isDateSelected()) {
          commitSpend()
          if (!picker.isDateSelected()) clearInputs()
        }

        calculator.calendarTwo = calculator.calendarTwo
            .withYear(year).withMonth(month + 1).withDayOfMonth(dayOfMonth)

        showDate(requireView().findViewById(R.id.calendar_two),
            calculator.calendarTwo)

        FirebaseAnalytics.getInstance(requireContext())
            .logEvent("date_picker_two_selected", Bundle())

        uncheckPicker(requireView().findViewById(R.id.calendar_two))
      }
    }

    // Set after the branch, so any later date pick in this round goes through the commitSpend path
    // above.
    picker.dateSelected = true
    refreshResults()
  }

  override fun onTimeSet(view: TimePicker, hour: Int, minute: Int) {

    when (picker.selectedPicker) {

      "pickerOne" -> {

        if (picker.isTimeSelected()) commitSpend()

        // Only hour and minute are replaced; seconds and nanos of the existing value stay as they
        // were.
        calculator.calendarOne = calculator.calendarOne.withHour(hour).withMinute(minute)

        showHour(requireView().findViewById(R.id.calendar_one),
            calculator.calendarOne)

        FirebaseAnalytics.getInstance(requireContext())
            .logEvent("time_picker_one_selected", Bundle())

        uncheckPicker(requireView().findViewById(R.id.calendar_one))
      }

      "pickerTwo" -> {

        // Same rule as onDateSet but keyed on the time flag: a repeat pick or add/subtract mode in
        // the second block ends the round first.
        if (calculator.isAddSubject() || picker.isTimeSelected()) {
          commitSpend()
          if (!picker.isTimeSelected()) clearInputs()
        }

        calculator.calendarTwo = calculator.calendarTwo.withHour(hour).withMinute(minute)

        showHour(requireView().findViewById(R.id.calendar_two), calculator.calendarTwo)

        FirebaseAnalytics.getInstance(requireContext())
            .logEvent("time_picker_two_selected", Bundle())

        uncheckPicker(requireView().findViewById(R.id.calendar_two))
      }
    }

    picker.timeSelected = true
    refreshResults()
  }

  override fun onZoneSelected(zone: ZoneSelection) {
    // ZoneId.of throws DateTimeException for a code it cannot parse, before any state is changed.
    val zoneId = ZoneId.of(zone.code)

    when(picker.selectedPicker) {
      "pickerOne" -> {
        if (picker.isZoneSelected()) commitSpend()

        // withZoneSameLocal keeps the wall-clock time and moves the instant. For example, 10:00 in
        // UTC becomes 10:00 in the chosen zone, which is a different moment.
        calculator.calendarOne = calculator.calendarOne.withZoneSameLocal(zoneId)

        showTimeZone(requireView().findViewById(R.id.calendar_one), calculator.calendarOne)
        uncheckPicker(requireView().findViewById(R.id.calendar_one))
      }

      "pickerTwo" -> {
        // Zone picks follow the same round rule as date and time picks, keyed on the zone flag.
        if (calculator.isAddSubject() || picker.isZoneSelected()) {
          commitSpend()
          if (!picker.isZoneSelected()) clearInputs()
        }

        calculator.calendarTwo = calculator.calendarTwo.withZoneSameLocal(zoneId)

        showTimeZone(requireView().findViewById(R.id.calendar_two), calculator.calendarTwo)
        uncheckPicker(requireView().findViewById(R.id.calendar_two))
      }
    }

    // Set for whichever block was selected; with no block selected it is still set, so the next
    // zone pick goes through commitSpend.
    picker.zoneSelected = true

    FirebaseAnalytics.getInstance(requireContext()).logEvent("select_time_zone", Bundle())
    refreshResults()
  }

  /**
   * The matching block's sync flag follows the box. Checking one box unchecks the other, which
   * calls this method again with false and clears that block's flag, so at most one block syncs at
   * a time.
   */
  override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

    if (requireView().findViewById<LinearLayoutCompat>(R.id.calendar_one)
        .findViewById<AppCompatCheckBox>(R.id.calendar_check) == buttonView) {

      calculator.calendarOneSync = isChecked

      if (isChecked) {
        (requireView().findViewById<LinearLayoutCompat>(R.id.calendar_two))
            .findViewById<AppCompatCheckBox>(R.id.calendar_check).isChecked = false
      }
    }

    if (requireView().findViewById<LinearLayoutCompat>(R.id.calendar_two)
        .findViewById<AppCompatCheckBox>(R.id.calendar_check) == buttonView) {

      calculator.calendarTwoSync = isChecked

      if (isChecked) {
        (requireView().findViewById<LinearLayoutCompat>(R.id.calendar_one))
            .findViewById<AppCompatCheckBox>(R.id.calendar_check).isChecked = false
      }
    }

    // Only a newly checked box posts the runnable; unchecking leaves any pending post in place
    // until onDestroyView cancels it.
    if (isChecked) {
      handler.post(resetRunnable)
      FirebaseAnalytics.getInstance(requireContext())
          .logEvent("clock_sync", Bundle())
    }

    ViewUtils.hideKeyboard(this)
    // Every toggle, checked or not, zeroes lastUpdate, which reset() uses to decide whether to
    // spend.
    calculator.lastUpdate = 0L
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
  }

  override fun onDestroyView() {
    super.onDestroyView()

    // Cancels a pending post from onCheckedChanged so it does not run against a destroyed view.
    handler.removeCallbacks(resetRunnable)

    // A full reset, including a possible spend, happens only when the fragment is leaving for
    // good, not on a configuration change.
    if (isRemoving || requireActivity().isFinishing) {
      reset()
    }
  }

  fun reset() {
    ViewUtils.hideKeyboard(this)
    // Spends only when lastUpdate is 0; commitSpend itself still does nothing unless the result is
    // done, though it always clears the picker flags.
    if (calculator.lastUpdate == 0L) commitSpend()
    resetFirstDateTime(true)
    resetSecondDateTime(true)

    // Unchecking both boxes calls onCheckedChanged, which clears both sync flags and zeroes
    // lastUpdate again.
    for (id in listOf(R.id.calendar_one, R.id.calendar_two)) {
      val calendar = requireView().findViewById<LinearLayoutCompat>(id)
      calendar.findViewById<AppCompatCheckBox>(R.id.calendar_check).isChecked = false
    }
    clearInputs()
    refreshResults()
  }

  /**
   * Indexes 0, 1 and 2 mark the date, time and zone rows of the block named by key.
   */
  fun setUpPicker(v: View, key: String) {
    v.findViewById<LinearLayoutCompat>(R.id.date_picker).setOnClickListener(
        PickerClickListener(this, key, 0))

    v.findViewById<LinearLayoutCompat>(R.id.time_picker).setOnClickListener(
        PickerClickListener(this, key, 1))

    v.findViewById<LinearLayoutCompat>(R.id.time_zone_picker).setOnClickListener(
        PickerClickListener(this, key, 2))
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    inflater.inflate(R.menu.main_menu, menu)
  }

  override fun onPrepareOptionsMenu(menu: Menu) {
    super.onPrepareOptionsMenu(menu)

    val rewardsItem = menu.findItem(R.id.menu_rewards)

    // The title is rebuilt from the current balance each time the menu is prepared.
    rewardsItem.title =
        getString(R.string.util_rewards_balance, rewardViewModel.balance.value)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {

    when (item.itemId) {

      // The balance dialog is shown as a child fragment, so it is tied to this fragment's
      // lifecycle.
      R.id.menu_rewards -> {

        val balance = CoinsBalanceDialog()

        balance.show(childFragmentManager, "CoinsBalanceFragment")
      }

      R.id.menu_show_help -> {

        val calendarOne = requireView().findViewById<LinearLayoutCompat>(R.id.calendar_one)

        // Four prompts share the same rectangle style and accent background: the first block, its
        // sync box, the swap control and the second block. MaterialTapTargetSequence shows them
        // one after another in the order added.
        val firstBuilder = MaterialTapTargetPrompt.Builder(requireActivity())
        firstBuilder.setTarget(calendarOne)
        firstBuilder.setPrimaryText(R.string.util_difference_label)
        firstBuilder.setPromptBackground(RectanglePromptBackground())
        firstBuilder.setPromptFocal(RectanglePromptFocal())
        firstBuilder.setBackgroundColour(
            ResourcesCompat.getColor(resources, R.color.colorAccent, requireContext().theme))
        firstBuilder.setFocalColour(
            ResourcesCompat.getColor(resources, android.R.color.transparent, requireContext().theme))
        firstBuilder.setSecondaryText(R.string.util_date_pickers_summary)
        val p1 = firstBuilder.create()

        val secondBuilder = MaterialTapTargetPrompt.Builder(requireActivity())
        secondBuilder.setTarget(calendarOne.findViewById<View>(R.id.calendar_check))
        secondBuilder.setPromptBackground(RectanglePromptBackground())
        secondBuilder.setPromptFocal(RectanglePromptFocal())
        secondBuilder.setBackgroundColour(
            ResourcesCompat.getColor(resources, R.color.colorAccent, requireActivity().theme))
        secondBuilder.setFocalColour(
            ResourcesCompat.getColor(resources, android.R.color.transparent, requireContext().theme))
        secondBuilder.setPrimaryText(R.string.util_clock_sync_label)
        secondBuilder.setSecondaryText(R.string.util_clock_sync_summary)
        val p2 = secondBuilder.create()

        val thirdBuilder = MaterialTapTargetPrompt.Builder(requireActivity())
        thirdBuilder.setTarget(R.id.swap_dates)
        thirdBuilder.setPromptBackground(RectanglePromptBackground())
        thirdBuilder.setPromptFocal(RectanglePromptFocal())
        thirdBuilder.setBackgroundColour(
            ResourcesCompat.getColor(resources, R.color.colorAccent, requireActivity().theme))
        thirdBuilder.setFocalColour(
            ResourcesCompat.getColor(resources, android.R.color.transparent, requireContext().theme))
        thirdBuilder.setPrimaryText(R.string.util_swap_dates_label)
        thirdBuilder.setSecondaryText(R.string.util_swap_dates_summary)
        val p3 = thirdBuilder.create()

        val fourthBuilder = MaterialTapTargetPrompt.Builder(requireActivity())
        fourthBuilder.setTarget(R.id.calendar_two)
        fourthBuilder.setPromptBackground(RectanglePromptBackground())
        fourthBuilder.setPromptFocal(RectanglePromptFocal())
        fourthBuilder.setBackgroundColour(
            ResourcesCompat.getColor(resources, R.color.colorAccent, requireActivity().theme))
        fourthBuilder.setFocalColour(
            ResourcesCompat.getColor(resources, android.R.color.transparent, requireContext().theme))
        fourthBuilder.setPrimaryText(R.string.util_difference_label)
        fourthBuilder.setSecondaryText(R.string.util_differences_summary)
        val p4 = fourthBuilder.create()

        val sequence = MaterialTapTargetSequence()
        sequence.addPrompt(p1)
        sequence.addPrompt(p2)
        sequence.addPrompt(p3)
        sequence.addPrompt(p4)

        sequence.show()

        FirebaseAnalytics.getInstance(requireContext())
            .logEvent("show_help_sequence", null)
      }
    }

    // Returns the superclass result even for items handled here.
    return super.onOptionsItemSelected(item)
  }

  fun refreshResults() {

    // isDone decides between the filled results panel and the placeholder; the done button and the
    // activity's floating button follow the same choice.
    if (calculator.isDone()) {

      requireView().findViewById<View>(R.id.results).visibility = View.VISIBLE

      requireView().findViewById<View>(R.id.diff_placeholder).visibility = View.GONE

      requireView().findViewById<View>(R.id.done_button).visibility = View.VISIBLE

      // In add/subtract mode, results_date shows calendarDone, and the analytics event name
      // depends on whether calendarDone is after calendarOne.
      val results = calculator.calculateResults(requireContext())

      if (calculator.isAddSubject()) {

        requireView().findViewById<View>(R.id.results_impact)
            .visibility = View.VISIBLE

        requireView().findViewById<AppCompatTextView>(R.id.results_date)
            .text = FormatUtils.formatDateTime(requireContext(), calculator.calendarDone)

        if (calculator.calendarOne.isBefore(calculator.calendarDone)) {
          FirebaseAnalytics.getInstance(requireContext())
              .logEvent("calculate_add", Bundle())
        } else {
          FirebaseAnalytics.getInstance(requireContext())
              .logEvent("calculate_subtract", Bundle())
        }

      } else {
        requireView().findViewById<View>(R.id.results_impact)
            .visibility = View.GONE

        FirebaseAnalytics.getInstance(requireContext())
          .logEvent("calculate_difference", Bundle())
      }

      val resultsDifference = requireView()
          .findViewById<AppCompatTextView>(R.id.results_difference)

      resultsDifference.text = results.summary

      val resultsTable = requireView().findViewById<LinearLayoutCompat>(R.id.results_table)

      // Old rows are removed first so repeated refreshes do not pile up rows from earlier results.
      resultsTable.removeAllViews()

      for (result in results.items) {

        val layout = layoutInflater
            .inflate(R.layout.calculator_result, resultsTable, false)
            as LinearLayoutCompat

        layout.findViewById<AppCompatTextView>(R.id.result_unit)
            .text = result.unit

        layout.findViewById<AppCompatTextView>(R.id.result_amount)
            .text = FormatUtils.formatNumber(result.amount)

        // Each row gets two listeners bound to its own result item: code 0 on the save control and
        // 1 on the insights button.
        layout.findViewById<View>(R.id.save_result)
            .setOnClickListener(ResultClickListener(this, result, 0))

        TooltipCompat.setTooltipText(
          layout.findViewById(R.id.insights_button),
          getString(R.string.calculator_insights_button_tooltip, result.unit))

        layout.findViewById<View>(R.id.insights_button)
          .setOnClickListener(ResultClickListener(this, result, 1))

        TooltipCompat.setTooltipText(
            layout.findViewById(R.id.save_result),
            String.format(getString(R.string.calculator_save_tooltip), result.unit))

        // The three action-button tooltips are set inside the row loop, so they are rewritten once
        // per row with the same values.
        if (FormatUtils.canAddCalendarEvent(requireContext())) {
          TooltipCompat.setTooltipText(
            requireView().findViewById(R.id.set_calendar_button),
            getString(R.string.calculator_set_schedule_tooltip,
              calculator.getTitle(requireContext())))
        }

        if (FormatUtils.canSetAlarm(requireContext()) && calculator.isDone()) {
          TooltipCompat.setTooltipText(
            requireView().findViewById(R.id.set_alarm_button),
            getString(R.string.calculator_set_alarm_tooltip,
              calculator.calendarDone.format(DateTimeFormatter.ofPattern(
                getString(R.string.util_set_alarm_time_format, FormatUtils.getTimePattern(requireContext()))))))
        }

        if (FormatUtils.canSetTimer(requireContext())) {
          // ChronoUnit.DAYS.between counts whole days and is negative when calculator2Time is
          // earlier, so any gap under a day, or a reversed pair, uses the summary text. A gap of
          // 26 hours gives 1 and uses the fixed string instead.
          val duration =
            if (ChronoUnit.DAYS.between(calculator.calculator1Time, calculator.calculator2Time) < 1L) {
            calculator.calculateResults(requireContext()).summary
          } else {
            getString(R.string.calculator_today_date)
          }

          TooltipCompat.setTooltipText(
            requireView().findViewById(R.id.set_timer_button),
            getString(R.string.calculator_set_timer_tooltip, duration))
        }

        resultsTable.addView(layout)
      }

      //Show the reset prompt only once
      if (Prefs.getPreferences(requireContext())
              .getBoolean("showResetPrompt", true)) {

        // Posting to the view runs the prompt after the current layout pass; the preference is
        // turned off right away, so it is posted at most once per install unless the preference is
        // reset.
        requireView().post(ResetPromptRunnable(this, 23))

        Prefs.getPreferences(requireContext())
                .edit().putBoolean("showResetPrompt", false).apply()
      }

      requireActivity().findViewById<ExtendedFloatingActionButton>(R.id.calendar_difference)
          .show()

    } else {
      // When not done, the results stay hidden and the buttons that act on a result are hidden
      // too.
      requireView().findViewById<View>(R.id.results).visibility = View.GONE
      requireView().findViewById<View>(R.id.diff_placeholder).visibility = View.VISIBLE
      requireView().findViewById<View>(R.id.done_button).visibility = View.GONE
      requireActivity().findViewById<ExtendedFloatingActionButton>(R.id.calendar_difference)
          .hide()
    }
  }

  fun resetFirstDateTime(uncheck: Boolean) {
    // Truncating to minutes drops seconds and nanos: 14:37:52.3 becomes 14:37:00 in the system
    // zone.
    val now = ZonedDateTime.now().truncatedTo(ChronoUnit.MINUTES)
        .withZoneSameLocal(ZoneId.systemDefault())

    // When uncheck is true the block moves to the system zone. When it is false, it keeps its own
    // zone with the same wall-clock time.
    calculator.calendarOne =
        if (uncheck) now else now.withZoneSameLocal(calculator.calendarOne.zone)

    showDateTime(requireView().findViewById(R.id.calendar_one), calculator.calendarOne)
  }

  fun resetSecondDateTime(uncheck: Boolean) {
    val now = ZonedDateTime.now().truncatedTo(ChronoUnit.MINUTES)
        .withZoneSameLocal(ZoneId.systemDefault())

    calculator.calendarTwo =
        if (uncheck) now else now.withZoneSameLocal(calculator.calendarTwo.zone)

    showDateTime(requireView().findViewById(R.id.calendar_two), calculator.calendarTwo)
  }

  fun clearInputs() {

    // The same eight fields, milliseconds to years, that setUpListeners watches.
    val views = mutableListOf(
        R.id.milliseconds_edit_text,
        R.id.seconds_edit_text,
        R.id.minutes_edit_text,
        R.id.hours_edit_text,
        R.id.days_edit_text,
        R.id.weeks_edit_text,
        R.id.months_edit_text,
        R.id.years_edit_text)

    for (id in views) {

      val field = requireView().findViewById<EditText>(id)

      ViewUtils.clearText(field)
    }
  }

  fun commitSpend() {

    // A coin is spent only for a finished result. The call is marked on the calculator, written to
    // the database through the transaction executor off the main thread, and logged with amount 1.
    if (calculator.isDone()) {
      calculator.markSpent()
      val context = requireContext()
      val event = getString(R.string.util_calculation_spend_log)
      val database = DatabaseProvider.getDatabase()
      database.transactionExecutor.execute(SpendLogTask(1, database, event))

      val coinsSpent = 1L
      val coinsSpentEvent = Bundle()
      coinsSpentEvent.putLong("amount", coinsSpent)
      FirebaseAnalytics.getInstance(context).logEvent("spend_coins",
          coinsSpentEvent)
    }

    // These flags are cleared even when nothing was spent, so every call starts a new round of
    // date, time and zone picks.
    picker.dateSelected = false
    picker.timeSelected = false
    picker.zoneSelected = false
    picker.lastPicker = "pickerNON"
  }

  fun checkCoins () : Boolean {
    // A null balance, as before the first value arrives, counts as 1 and passes; zero or below
    // opens the balance dialog and returns false.
    val canSpendCoins = ((rewardViewModel.balance.value ?: 1L) > 0)

    if (!canSpendCoins) {
      CoinsBalanceDialog().show(childFragmentManager, "CoinsBalanceFragment")
    }

    return canSpendCoins
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View {

    // Inflates without attaching, since the fragment manager adds the returned view to container
    // itself.
    return inflater.inflate(R.layout.fragment_calculator, container, false)
  }

  fun showDate(v: View, t: ZonedDateTime) {
    // The pattern is fetched again on each call, so a formatting change from FormatUtils shows up
    // on the next redraw.
    val pattern = FormatUtils.getDatePattern(requireContext())

    v.findViewById<AppCompatTextView>(R.id.date_picker_day)
        .text = DateTimeFormatter.ofPattern(pattern).let {
          t.format(it)
      }
  }

  fun showTimeZone(v: View, t: ZonedDateTime) {
    val pattern = FormatUtils.getZonePattern(requireContext(), true)

    v.findViewById<AppCompatTextView>(R.id.time_zone_picker_name)
      .text = DateTimeFormatter.ofPattern(pattern).let {
        t.format(it)
    }
  }

  fun showHour(v: View, t: ZonedDateTime) {
    val pattern = FormatUtils.getTimePattern(requireContext())

    v.findViewById<AppCompatTextView>(R.id.time_picker_hour)
        .text = DateTimeFormatter.ofPattern(pattern).let {
          t.format(it)
        }
  }

  fun selectPicker(picker: String) {
    // Selecting a block zeroes lastUpdate; any key other than the two known ones leaves the
    // picker's selection unchanged.
    calculator.lastUpdate = 0L
    when(picker) {
      "pickerOne" -> this.picker.select("pickerOne")

      "pickerTwo" -> this.picker.select("pickerTwo")
    }

    ViewUtils.hideKeyboard(this)
  }

  companion object {

    // Outside add/subtract mode, marks the calculator for a fresh update and spends the result
    @JvmStatic
    fun commitDifference(fragment: CalculatorFragment) {
      // Does nothing in add/subtract mode; otherwise commitSpend runs, which spends only if the
      // result is done.
      if (!fragment.calculator.isAddSubject()) {
        fragment.calculator.lastUpdate = 0L
        fragment.commitSpend()
      }
    }

    // In add/subtract mode the second date follows the first one
    @JvmStatic
    fun alignSecondDate(fragment: CalculatorFragment) {
      if (fragment.calculator.isAddSubject() &&
          fragment.calculator.calendarOne != fragment.calculator.calendarTwo) {
        // The second calendar takes the same ZonedDateTime value as the first, and its sync box is
        // cleared so it does not drift away again.
        fragment.calculator.calendarTwo = fragment.calculator.calendarOne
        fragment.showDateTime(fragment.requireView().findViewById(R.id.calendar_two),
            fragment.calculator.calendarOne)
        fragment.requireView().findViewById<LinearLayoutCompat>(R.id.calendar_two)
            .findViewById<AppCompatCheckBox>(R.id.calendar_check).isChecked = false
      }
      // Runs whether or not the dates were aligned, so the results always match the current state.
      fragment.refreshResults()
    }

    @JvmStatic
    fun setAmountText(et: TextInputEditText, amount: Long) {
      // Zero is shown as an empty field rather than "0".
      val text : String = if (amount == 0L) {""} else {amount.toString()}
      et.setText(text)
      // Puts the cursor after the last character so typing continues at the end.
      et.setSelection(text.length)
    }

    @JvmStatic
    fun uncheckPicker(v: View) {
      // If the box was checked, this fires onCheckedChanged, which turns off that block's sync and
      // zeroes lastUpdate.
      v.findViewById<AppCompatCheckBox>(R.id.calendar_check).isChecked = false
    }
  }
}
