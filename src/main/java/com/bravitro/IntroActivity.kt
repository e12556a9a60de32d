/*
 * Builds an intro pager whose first page plays an animated welcome sequence and whose later pages
 * each show one remote image. The activity fills a list of image records, hands it to a pager
 * adapter and links the dot indicator to the same pager. The adapter maps page 0 to the welcome
 * fragment and each later page to an image fragment. It passes the record as a Gson JSON string in
 * the fragment's arguments, and the fragment parses it back and loads its URL with Glide. The
 * welcome fragment starts its animations in onCreateView and posts a second stage four seconds
 * later.
 */
package com.bravitro

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bravitro.dataclasses.IntroSliderImage
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_intro.*

class IntroActivity : AppCompatActivity() {
    // Filled once in onCreate and shared by reference with the adapter, which reads it on every
    // getItem and getCount call; its order sets the page order after the intro page.
    private val introSliderImage = mutableListOf<IntroSliderImage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

//        add images for the intro slides
        val im1 = IntroSliderImage("1", "https://images.zawya.com/images/cia/zXlarge/170420124716SPHN.jpg")
        introSliderImage.add(im1)
        val im2 = IntroSliderImage("2", "https://cdn.cnn.com/cnnnext/dam/assets/180118183404-amena-khan-loreal-hair-campaign-large-169.jpeg")
        introSliderImage.add(im2)
        val im3 = IntroSliderImage("3", "https://d.ibtimes.co.uk/en/full/1509965/hijab.jpg")
        introSliderImage.add(im3)

//        Image Slider
        val sectionsPagerAdapter = ImageSliderSectionsPagerAdapter(supportFragmentManager, introSliderImage)
        viewPagerIntroSlider.adapter = sectionsPagerAdapter

//        Dots in the view pager
        viewPagerIndicator.setupWithViewPager(viewPagerIntroSlider)
    }

    class ImageSliderSectionsPagerAdapter(fm: FragmentManager, private val sliderImages: MutableList<IntroSliderImage>) :
        FragmentPagerAdapter(fm) {
        /**
         * Page 0 is the intro screen, so every other position is shifted down by one to index the
         * list: with three images, position 3 loads sliderImages[2].
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return IntroFirstScreen.newInstance()
                else -> return ImageSliderFragment.newInstance(position - 1, sliderImages[position - 1])//This will ensure that the array position will start from 0
            }
        }

        override fun getCount(): Int {
            // One extra page for the intro screen, so three images give four pages; this also
            // keeps getItem's shifted index below the list size.
            return sliderImages.size + 1
        }
    }

    class ImageSliderFragment : Fragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
        {
            val view = inflater.inflate(R.layout.intro_dialog_id, container, false)
            // Throws if the fragment was built without arguments; newInstance is what sets them.
            val args = this.arguments!!
            val gson = Gson()
            // The key read here is the literal value of ARG_HOME_SLIDER, so the two must stay
            // equal; the record travels through the Bundle as a JSON string and is rebuilt here.
            val homeSlider = gson.fromJson(args.getString("home_slider"), IntroSliderImage::class.java)
            val homeSliderImage = homeSlider.image
            val requestOptions = RequestOptions()
            requestOptions.centerCrop()
            // activity!! throws if the fragment is no longer attached; Glide ties the load to that
            // activity's lifecycle.
            Glide.with(activity!!)
                .load(homeSliderImage)
                .apply(requestOptions)
                .into(view.findViewById<ImageView>(R.id.ivSliderImage))
            return view
        }

        companion object {
            /**
             * The fragment argument representing the section number for a fragment.
             */
            private val ARG_SECTION_NUMBER = "section_number"

            private val ARG_HOME_SLIDER = "home_slider"

            /**
             * The arguments bundle is kept when the fragment is recreated, so the section number
             * and JSON record stored here are all the fragment needs to rebuild its page.
             */
            fun newInstance(sectionNumber: Int, sliderImage: IntroSliderImage): ImageSliderFragment
            {
                val fragment = ImageSliderFragment()
                val args = Bundle()
                args.putInt(ARG_SECTION_NUMBER, sectionNumber)
                args.putString(ARG_HOME_SLIDER, Gson().toJson(sliderImage))
                fragment.arguments = args
                return fragment
            }
        }
    }

    class IntroFirstScreen : Fragment()
    {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
        {
            val view = inflater.inflate(R.layout.intro_first_screen, container, false)
            // First stage: the animation view eases to full opacity, zero vertical offset and unit
            // scale over 3000 ms, starting from whatever values the layout gives it.
            view.findViewById<LottieAnimationView>(R.id.lavHospitalIntro).animate()
                .setInterpolator(DecelerateInterpolator(3f))
                .alpha(1.0f)
                .translationY(0f)
                .setDuration(3000)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .start()
            // Second stage runs 4000 ms after the view is created, one second after the first
            // stage ends, on the thread that created the view.
            Handler().postDelayed({
                view.findViewById<LottieAnimationView>(R.id.lavHospitalIntro).animate()
                    .setInterpolator(AccelerateInterpolator(3f))
                    .alpha(0.0f)
                    .setDuration(1000)
                    .start()

                // The logo starts 1000 ms into this stage, as the animation view finishes fading
                // out, and reaches full opacity at 4000 + 1000 + 2000 = 7000 ms after creation.
                view.findViewById<ImageView>(R.id.ivIntroLogo).animate()
                    .setInterpolator(AccelerateInterpolator(3f))
                    .alpha(1.0f)
                    .setStartDelay(1000)
                    .setDuration(2000)
                    .start()
                // The welcome text starts together with the logo but runs 3000 ms, ending at 8000
                // ms, and decelerates where the logo accelerates.
                view.findViewById<TextView>(R.id.tvWelcome).animate()
                    .setInterpolator(DecelerateInterpolator(3f))
                    .alpha(1.0f)
                    .setDuration(3000)
                    .setStartDelay(1000)
                    .start()
            }, 4000)
            return view
        }

        companion object {

            fun newInstance(): IntroFirstScreen
            {
                val fragment = IntroFirstScreen()
                return fragment
            }
        }
    }
}
