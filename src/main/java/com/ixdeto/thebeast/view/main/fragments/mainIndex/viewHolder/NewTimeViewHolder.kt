/*
 * Shows a home-page "new-time" module as a background image with a two-phase countdown: while
 * time1 is ahead it counts down to time1 under title1, then counts down to time2 under title2, and
 * after that collapses the item. onBind decodes the module data into timeData, picks the phase
 * from getTimeDifference, loads the image and positions the countdown block. Each phase runs a
 * one-second CountDownTimer whose ticks format the remaining seconds through minToDay. The holder
 * keeps one timer in countDownTimer and cancels it before each bind and each new phase. hideLayout
 * zeroes the item's size, and onBind restores the size captured at construction.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class NewTimeViewHolder(private val activity: FragmentActivity, itemView: View) : BaseMainViewHolder<BaseMainItem>(
  itemView
) {
  val tv_time_title: TextView
  val tv_time_count: TextView
  var img_new_time: ImageView
  var ll_time: LinearLayout
  var rl_item: RelativeLayout

  /**
   * Set in onBind and read by minToDay and the timer callbacks, which rely on a bind having
   * happened first.
   */
  var timeData: MainPageDataBean.NewTIME? = null

  private var countDownTimer: CountDownTimer? = null
  private val itemWidth: Int
  private val itemHeight: Int


  init {
    tv_time_title = itemView.findViewById(R.id.tv_time_title);
    tv_time_count = itemView.findViewById(R.id.tv_time_count);
    img_new_time = itemView.findViewById(R.id.img_new_time);
    ll_time = itemView.findViewById(R.id.ll_time);
    rl_item = itemView.findViewById(R.id.rl_item);
    // Captured from the inflated layout so onBind can undo the zero size that hideLayout leaves on
    // a reused holder.
    itemWidth = rl_item.layoutParams.width
    itemHeight = rl_item.layoutParams.height
  }

  override fun onBind(position: Int, iItem: BaseMainItem) {
    // Stops any timer from a previous bind, so it cannot keep writing into views that now show
    // another item.
    countDownTimer?.cancel()
    if (iItem is MainPageDataBean.ModuleData) {
      val data = iItem
      if (data.type == "new-time") {
        // Restores the original size first, because an earlier bind of this holder may have
        // collapsed it.
        val restoreParams = rl_item.layoutParams
        restoreParams.width = itemWidth
        restoreParams.height = itemHeight
        rl_item.layoutParams = restoreParams

        // Round-trips data.data through JSON to get a typed NewTIME, whatever type data.data was
        // decoded into.
        timeData = GsonUtils.mGson.fromJson(GsonUtils.mGson.toJson(data.data), MainPageDataBean.NewTIME::class.java)
        if (timeData?.bgImage?.src == null || timeData!!.bgImage?.src.isNullOrEmpty()) {
          hideLayout()
        }

        // A positive difference means time1 is still ahead. A negative one means phase one is
        // over, so phase two runs if time2 is still ahead. Exactly zero hides the item, and
        // getTimeDifference also returns zero for unparseable text.
        if (getTimeDifference(timeData?.time1) > 0) {
          countDownTime1(timeData?.time1);
        } else if (getTimeDifference(timeData?.time1) < 0) {
          if (getTimeDifference(timeData?.time2) > 0) {
            countDownTime2(timeData?.time2);
          } else {
            hideLayout()
            return
          }
        } else {
          hideLayout()
          return
        }

        Glide.with(activity.applicationContext).load(
          if (timeData?.bgImage?.src == null || timeData?.bgImage?.src.isNullOrEmpty()) "" else timeData?.bgImage?.src
        ).placeholder(R.color.white).into(img_new_time)

        val params = LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // positionX is scaled from a 375-unit design width to screen pixels. For example, on a
        // 1080px screen a positionX of "30" gives 1080*30/375 = 86.4, which is truncated to an
        // 86px left margin. positionY is treated as dp.
        val positionX = UIUtils.getScreenWidth(activity) * MyUtils.StringToFloat(
          timeData?.positionX
        ) / 375
        val positionY = MyUtils.StringToFloat(timeData?.positionY)


        params.setMargins(positionX.toInt(), UIUtils.dp2px(positionY).toInt(), 0, 0)
        ll_time.layoutParams = params
      }
    }
  }

  @SuppressLint("SimpleDateFormat")
  fun compareTime(time1: String?, time2: String?): Boolean {
    // 判断 time1 是否早于 time2
    var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    // Parses both values in the device's default zone, unlike getTimeDifference, which uses GMT+8.
    var dt1: Date = sdf.parse(time1)
    var dt2: Date = sdf.parse(time2)
    return dt1.before(dt2)
  }

  /**
   * Returns the milliseconds from now until starTime, read as GMT+8 wall-clock time. For example,
   * a time one hour ahead gives about 3600000. The result is negative once that time has passed,
   * and 0 when parsing throws ParseException.
   */
  @SuppressLint("SimpleDateFormat")
  fun getTimeDifference(starTime: String?): Long {

    val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")// 设置时间格式
    df.timeZone = TimeZone.getTimeZone("GMT+8:00")

    try {
      val date = df.parse(starTime)

      // calendar.time.time is the current epoch milliseconds whatever zone is set; the parsed date
      // is read in GMT+8.
      val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"))
      calendar.timeZone = TimeZone.getTimeZone("GMT+8:00")

      val nowTime = calendar.time.time
      return date.time - nowTime
    } catch (e: ParseException) {
      e.printStackTrace()
    }

    return 0L
  }


  // 将传递进来的秒钟转换成天/小时/分钟
  @SuppressLint("DefaultLocale")
  fun minToDay(second: Long): SpannableStringBuilder {
    val MIN = 60
    val HOUR = 3600
    val DAY = 3600 * 24

    // The days field appears only when at least one full day remains; below that the format starts
    // at hours.
    val hasDays = (second >= DAY)

    var formatStr: String
    if (hasDays) {
      // For example, 90061 seconds is 1 day, 1 hour, 1 minute and 1 second, giving four two-digit
      // fields.
      formatStr = String.format(
        "%02d天%02d时%02d分%02d秒",
        second / DAY,
        second % DAY / HOUR,
        (second % HOUR) / MIN,
        second % MIN
      )
    } else {
      // For example, 3725 seconds gives 01, 02 and 05. Here second % DAY changes nothing, because
      // second is below DAY.
      formatStr = String.format(
        "%02d时%02d分%02d秒",
        second % DAY / HOUR,
        (second % HOUR) / MIN,
        second % MIN
      )
    }

    var spannableString = SpannableStringBuilder(formatStr)

    // minToDay needs timeData to be set, which onBind does before any timer starts.
    val timeSize = timeData!!.timeSize
    val timeColor = timeData!!.timeColor
    // Numbers are styled only when both size and colour are set; Color.parseColor throws
    // IllegalArgumentException on a malformed colour.
    if (timeSize != null && !timeColor.isNullOrEmpty()) {

      // 设置字体
      var (span1, span2) = AbsoluteSizeSpan(UIUtils.sp2px(timeSize)) to
          ForegroundColorSpan(Color.parseColor(timeColor))

      // Each range needs its own span object, because setting the same object again on a Spannable
      // moves it instead of adding it.
      var (span3, span4) = AbsoluteSizeSpan(UIUtils.sp2px(timeSize)) to
          ForegroundColorSpan(Color.parseColor(timeColor))

      var (span5, span6) = AbsoluteSizeSpan(UIUtils.sp2px(timeSize)) to
          ForegroundColorSpan(Color.parseColor(timeColor))

      var (span7, span8) = AbsoluteSizeSpan(UIUtils.sp2px(timeSize)) to
          ForegroundColorSpan(Color.parseColor(timeColor))

      // The two-digit fields occupy index ranges 0-2, 3-5 and 6-8, plus 9-11 when days are shown;
      // one unit character sits after each field.
      spannableString.setSpan(span1, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      spannableString.setSpan(span2, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      spannableString.setSpan(span3, 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      spannableString.setSpan(span4, 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      spannableString.setSpan(span5, 6, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      spannableString.setSpan(span6, 6, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

      if (hasDays) {
        spannableString.setSpan(span7, 9, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(span8, 9, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      }
    }


    val titleSize = timeData!!.titleSize
    val titleColor = timeData!!.titleColor
    if (titleSize != null && !titleColor.isNullOrEmpty()) {


      var (span10, span20) = AbsoluteSizeSpan(UIUtils.sp2px(titleSize)) to
          ForegroundColorSpan(Color.parseColor(titleColor))

      var (span30, span40) = AbsoluteSizeSpan(UIUtils.sp2px(titleSize)) to
          ForegroundColorSpan(Color.parseColor(titleColor))

      var (span50, span60) = AbsoluteSizeSpan(UIUtils.sp2px(titleSize)) to
          ForegroundColorSpan(Color.parseColor(titleColor))

      val (span70, span80) = AbsoluteSizeSpan(UIUtils.sp2px(titleSize)) to
          ForegroundColorSpan(Color.parseColor(titleColor))

      // The unit characters at indices 2, 5 and 8, plus 11 when days are shown, get the title size
      // and colour.
      spannableString.setSpan(span10, 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      spannableString.setSpan(span20, 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      spannableString.setSpan(span30, 5, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      spannableString.setSpan(span40, 5, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      spannableString.setSpan(span50, 8, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      spannableString.setSpan(span60, 8, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

      if (hasDays) {
        spannableString.setSpan(span70, 11, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(span80, 11, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      } }
    return spannableString;
  }


  /**
   * Phase one counts down to timeToStart, and its onFinish hands over to phase two with time2.
   */
  fun countDownTime1(timeToStart: String?) {
    countDownTimer?.cancel()
    // The duration is fixed when the timer is created. If it is zero or negative,
    // CountDownTimer.start calls onFinish at once.
    countDownTimer = object : CountDownTimer(getTimeDifference(timeToStart), 1000) {

      override fun onTick(millisUntilFinished: Long) {
        // Remaining milliseconds are floored to whole seconds, so 1999 ms shows as 1 second.
        var spannableString = minToDay(millisUntilFinished / 1000)


        tv_time_title.text = timeData?.title1
        // Title size and colour are applied only when present.
        timeData?.titleSize?.let { tv_time_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
        timeData?.titleColor?.takeIf { it.isNotEmpty() }?.let { tv_time_title.setTextColor(Color.parseColor(it)) }

        tv_time_count.text = spannableString


      }

      override fun onFinish() {
        // Chaining from onFinish lets the view move from the start countdown to the end countdown
        // without a new bind.
        countDownTime2(timeData?.time2);
      }
    }.start()
  }


  /**
   * Phase two counts down to timeToFinish, shows title2, and collapses the item when it ends.
   */
  fun countDownTime2(timeToFinish: String?) {
    countDownTimer?.cancel()
    countDownTimer = object : CountDownTimer(getTimeDifference(timeToFinish), 1000) {
      override fun onTick(millisUntilFinished: Long) {
        var spannableString = minToDay(millisUntilFinished / 1000)


        tv_time_title.text = timeData?.title2
        timeData?.titleSize?.let { tv_time_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
        timeData?.titleColor?.takeIf { it.isNotEmpty() }?.let { tv_time_title.setTextColor(Color.parseColor(it)) }
        tv_time_count.text = spannableString


      }

      override fun onFinish() {
        // The end text is set just before the item collapses to zero size.
        tv_time_count.text = "活动结束了";
        hideLayout()
      }
    }.start()
  }


  /**
   * The cast requires rl_item to sit inside a ConstraintLayout; otherwise it throws
   * ClassCastException. The width and height are changed on the existing params object, which is
   * not assigned back.
   */
  fun hideLayout() {

    var layoutParams: ConstraintLayout.LayoutParams = rl_item.layoutParams as ConstraintLayout.LayoutParams

    layoutParams.width = 0

    layoutParams.height= 0

  }

}
