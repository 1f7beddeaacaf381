/*
 * Shows a help screen whose content depends on a Category passed by name in the launching intent's
 * "menu" extra. launch builds that intent and hands it to an IntentLauncher. onCreate reads the
 * extra back, builds every help section in memory, picks the one matching the category and binds
 * it to an ExpandableListView through HelpAdapter. Each Section is an ordered list of Topic
 * objects, and each Topic is a title with an ordered list of text lines; the adapter shows topics
 * as groups and their lines as child rows. Many Topic instances are added to more than one
 * section, so the sections share those objects rather than copying them.
 */
package ir.torverex.irancelli.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.callbacks.IntentLauncher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The help sections are rebuilt from scratch on every onCreate, so the only state carried into a
 * recreated instance is the intent extra naming the category.
 */
public class HelpActivity extends TimedCallbackActivity
{
    /**
     * The only place in this class that sets the "menu" extra that onCreate depends on. The extra
     * holds the enum constant's name(), so launch and onCreate stay consistent as long as both go
     * through Category.
     */
    public static void launch(Context context, IntentLauncher launcher, Category category)
    {
        Intent intent = new Intent(context, HelpActivity.class);
        // The value is a plain string such as "FastCharge", not the enum itself, which is why
        // onCreate converts it back with Category.valueOf.
        intent.putExtra("menu", category.name());
        launcher.start(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // The cast relies on content_ExLisV in activity_help being an ExpandableListView; any
        // other view type would throw ClassCastException here.
        ExpandableListView contentExLisV = (ExpandableListView) findViewById(R.id.content_ExLisV);
        // This must run before the lookup on the next line, because the sections field is null
        // until populateSections assigns it.
        populateSections();
        // Category.valueOf throws NullPointerException if the activity was started without the
        // "menu" extra, and IllegalArgumentException if the string is not an exact constant name.
        // For the four current constants the map lookup always finds a Section, because
        // populateSections puts one for each.
        Section helpSection = this.sections.get(Category.valueOf(getIntent().getStringExtra("menu")));
        // The adapter keeps only the selected section. The other three sections are built and kept
        // in the map but never displayed.
        contentExLisV.setAdapter(new HelpAdapter(helpSection, getLayoutInflater()));
    }

    /**
     * Keyed by Category and filled by populateSections with one Section for each constant.
     */
    private HashMap<Category, Section> sections;

    /**
     * The order of addTopic calls is the order in which groups appear on screen. Traced through
     * the calls below, Main ends up with 14 topics, FastCharge with 6, Billing with 3 and
     * InternetPackFinder with 5.
     */
    private void populateSections()
    {
        this.sections = new HashMap<>();

        Section mainSection = new Section(Category.Main),
                fastChargerSection = new Section(Category.FastCharge),
                billingSection = new Section(Category.Billing),
                internetPackFinderSection = new Section(Category.InternetPackFinder);

        // Each Section is keyed by its own category, so the map key and Section.getCategory()
        // cannot disagree.
        sections.put(mainSection.getCategory(), mainSection);
        sections.put(fastChargerSection.getCategory(), fastChargerSection);
        sections.put(billingSection.getCategory(), billingSection);
        sections.put(internetPackFinderSection.getCategory(), internetPackFinderSection);

        // title and topic are reused for every block below. Each block assigns a fresh Topic
        // before adding lines, so reassigning the variable never alters a topic already added to a
        // section.
        String title;
        Topic topic;


        title = "نکات مهم کار با برنامه";
        topic = new Topic(title);
        topic.addLine("یکی از مزایای اصلی ایرانسلی نسبت به سایر برنامه های مشابه استفاده از قابلیت " +
                "USSD برای سرویس دهی میباشد. با این روش شما دیگر برای خرید شارژ، گرفتن بسته اینترنت و تخفیفی، مانده حساب و اعتبار و پرداخت " +
                "قبوض و سایر امکانات ایرانسل دیگر نیازی به اینترنت ندارید و حتی اگر در بیابان و جاده باشید و یا بسته اینترنت شما تمام شده " +
                "باشد به دردسر نمی افتید و به راحتی به تمام امکانات دسترسی خواهید داشت.");
        topic.addLine("روش USSD، روشی رایگان است که با شماره گیری یکسری کد دستوری، درخواست های شما را برای اپراتور میفرستد. " +
                "و مکانیزم آن مشابه با برقراری تماس است. بنابراین بایستی هنگام کار با برنامه به نکات زیر توجه نمایید:");
        topic.addLine("- بایستی سیمکارتتان فعال و کیفیت سیگنال آنتن گوشی شما کافی باشد وگرنه هنگام ارسال درخواست با خطا مواجه میشوید.");
        topic.addLine("- زمانی که منوی USSD به شما نمایش داده شد، گاهی نیاز است که گزینه یا عبارتی را به عنوان پاسخ وارد نمایید. " +
                "برای ارسال پاسخ، شما تنها چند ثانیه فرصت دارید(معمولا بین ۱۵ الی ۳۰ ثانیه). اگر دیر پاسخ دهید پیام خطا به شما نمایش داده میشود و باید از اول عملیات را تکرار کنید.");
        topic.addLine("- ایرانسلی همه کار ها را خودش انجام میدهد و نیاز نیست که شما با USSD سروکار داشته باشید مگر فقط در موارد ضروری مانند ورود رمز دوم کارت بانکی.");
        // This is the first topic added to Main, so HelpAdapter draws its title in the highlight
        // colour. Inserting another Main topic before it would move the highlight to that topic.
        mainSection.addTopic(topic);
        title = "این برنامه با چه سیمکارت هایی کار میکند؟";
        topic = new Topic(title);
        topic.addLine("این برنامه مختص سیمکارت های اعتباری و دائمی ایرانسل است اما میتوان برای سیمکارت های اعتباری، دائمی و دیتای رایتل و همراه اول و مودم های ثابت (TD-LTE) ایرانسل نیز بسته اینترنت و شارژ خریداری کرد و قبوض برق، آب، گاز و ... خود را نیز بپردازید.");
        mainSection.addTopic(topic);
        title = "روش های خرید شارژ";
        topic = new Topic(title);
        topic.addLine("ایرانسلی سه روش خرید شارژ را به شما ارائه میکند:");
        topic.addLine("۱) روش عادی(آفلاین) که نیازمند اتصال به اینترنت نیست و میتوانید برای تمام اپراتور ها به هر مبلغ دلخواهی بین هزار تا صد هزار تومان و برای هر شماره موبایلی که میخواهید شارژ بخرید. برای خرید با این روش در منوی اصلی کلید خرید شارژ را بزنید و سپس یکی از اپراتور ها را انتخاب نمایید.");
        topic.addLine("۲) روش آنلاین که نیازمند اتصال به اینترنت است. این روش همانند روش اصلی مناسب برای هر مبلغ و هر اپراتوری است. از این روش میتوانید زمانی که روش اصلی دچار مشکل شد استفاده نمایید. برای خرید با این روش کافیست هنگام پرداخت درگاه آنلاین را لمس نمایید.");
        topic.addLine("۳) روش محبوب “شارژ سریع” که در قسمت بعد توضیح داده شده است.");
        // One Topic object is added to both FastCharge and Main here. Any later addLine on it
        // would change the text shown in both sections.
        fastChargerSection.addTopic(topic);
        mainSection.addTopic(topic);

        title = "شارژ سریع";
        topic = new Topic(title);
        topic.addLine("با این روش جدید که اولین بار و منحصرا توسط برنامه ایرانسلی ارائه شده است تنها در ۷ ثانیه سیمکارتتان را به مبلغ دلخواه شارژ نمایید. فقط کافیست انگشت خود را به بالا بکشید و روی مبلغ دلخواهتان رها کنید!");
        topic.addLine("این روش مناسب برای خرید شارژ با مبالغ نسبتا رُند بین هزار تا صد هزار تومان است که همواره پول را از یک کارت بانکی از پیش تعیین شده کسر کرده و یک شماره خط از پیش تعیین شده را شارژ میکند. جهت اطلاعات بیشتر، قسمت بعدی را مطالعه نمایید.");

        fastChargerSection.addTopic(topic);
        mainSection.addTopic(topic);

        title = "کی از شارژ سریع استفاده کنم؟";
        topic = new Topic(title);
        topic.addLine("لطفا قبل از مطالعه این قسمت، دو قسمت قبل را مطالعه نمایید.");
        topic.addLine("شارژ سریع مناسب برای زمانی است که شماره موبایل و نوع شارژ از قبل تعیین شده باشد و فقط مبلغ آن هر بار به دلخواه شما انتخاب شود و مبلغ آن نیز رُند و زیر ۱۰۰ هزار تومان باشد. در غیر این صورت بایستی از همان روش عادی(آفلاین) خرید شارژ استفاده نمایید.");
        topic.addLine("به طور مثال شما در یک ماه علاوه بر خودتان برای خواهرتان نیز شارژ میخرید، اما تعداد شارژی که در ماه برای خودتان میخرید بیشتر از آنی است که برای خواهرتان خرید میکنید، با این اوصاف بهتر است که شارژ سریع را برای شماره موبایل خودتان تنظیم کنید و یک شماره کارت بانکی هم وارد نمایید تا همیشه مبلغ شارژ از آن کسر شود. پس از این هر زمان خواستید برای خودتان شارژ بخرید از شارژ سریع استفاده نمایید و اگر خواستید برای خواهرتان بخرید از روش عادی(آفلاین) خرید شارژ استفاده کنید، نه شارژ سریع.");
        topic.addLine("جهت اطلاع از نحوه تنظیم شارژ سریع قسمت های بعد را بخوانید.");

        fastChargerSection.addTopic(topic);
        mainSection.addTopic(topic);

        title = "نحوه تنظیم شارژ سریع";
        topic = new Topic(title);
        topic.addLine("جهت تنظیم و تغییر شماره موبایل، شماره کارت بانکی و نوع شارژ میبایست وارد تنظیمات شارژ سریع شوید. جهت ورود به صفحه تنظیم به جای آنکه کلید شارژ سریع را به بالا بکشید، کلید را فشار دهید(کلیک کنید). علاوه بر این میتوانید از منوی سمت راست برنامه گزینه تنظیمات شارژ سریع را فشار دهید.");

        fastChargerSection.addTopic(topic);
        mainSection.addTopic(topic);

        title = "نحوه کار با شارژ سریع";
        topic = new Topic(title);
        topic.addLine("قبل از مطالعه این قسمت، حتما سه قسمت قبلی را بخوانید.");

        topic.addLine("پس از تنظیم شارژ سریع برای شماره موبایل و شماره کارت پر استفاده شما، حال با گرفتن کلید سمت چپ پایین صفحه و کشیدن آن به سمت بالا میتوانید مبلغ مورد نظرتان را انتخاب نمایید. برای انصراف، مبلغ صفر را انتخاب نمایید. پس از انتخاب مبلغ، کلید را رها کنید تا جزئیات خرید نمایش داده شود. پس از تایید بایستی رمز دوم کارت بانکی را در منوی USSD وارد و ارسال نمایید تا خرید شما صورت بگیرد.");

        topic.addLine("در صورتی که جزئیات خرید نظیر شماره کارت بانکی مورد تایید شما نبود سریعا کلید عقب گوشیتان را فشار دهید تا عملیات خرید لغو شود.");

        topic.addLine("برای خرید مبالغ غیر رُند و همچنین مبالغ بالاتر بایستی از روش عادی خرید شارژ استفاده نمایید که در قسمت های قبل توضیح داده شد.");

        fastChargerSection.addTopic(topic);
        mainSection.addTopic(topic);

        title = "کاربرد بسته یاب چیست؟";
        topic = new Topic(title);
        topic.addLine("با قابلیت منحصر به فرد بسته یاب میتوانید “به صرفه ترین” بسته های اینترنت متناسب با مصرف خودتان را به سرعت بیابید و دیگر گران نخرید. همچنین میتوانید مناسب ترین بسته ها را میان تمام اپراتور های ایرانسل، همراه اول و رایتل بیابید و بسته های آن ها را با هم مقایسه نمایید.");
        topic.addLine("همانطور که مستحضرید الزاما ارزان بودن بسته به معنای به صرفه بودن آن نیست و معمولا بسته های گران تر، عموما به صرفه تر هستند و پولی که به ازای هر گیگ میدهید کمتر میشود. اما در این میان نیز بسته هایی هستند که در عین گران تر نبودن به صرفه تر نیز هستند و این ابزار به شما کمک میکند که بهترین بسته دلخواهتان را بیابید و بخرید.");
        topic.addLine("مثلا ممکن است یک بسته اینترنت ۱۰ هزار تومان قیمت داشته باشد و قیمت هر گیگ از آن معادل ۱۰ هزار تومان باشد اما یک بسته ۳۰ هزار تومان قیمت داشته باشد اما قیمت هر گیگ آن ۲ هزار تومان باشد. بنابراین بسته دوم ۵ برابر به صرفه تر و ارزان تر است.");
        topic.addLine("جهت ورود به بسته یاب از مِنوی اصلی کلید خرید بسته اینترنت را فشار دهید و سپس بسته یاب را لمس نمایید.");

        // From here the finder topics go into InternetPackFinder first and then Main, so their
        // relative order is the same in both lists.
        internetPackFinderSection.addTopic(topic);
        mainSection.addTopic(topic);

        title = "مزایای بسته یاب";
        topic = new Topic(title);
        topic.addLine("بسته یاب چهار کارکرد کلی دارد:");
        topic.addLine("۱) بسته های اینترنت اپراتور ها را بسته به نیاز شما(قیمت و حجم) فیلتر میکند.");
        topic.addLine("۲) بسته های فیلتر شده را بر اساس به صرفه ترین، ارزان ترین یا پرحجم ترین مرتب کرده و به شما نمایش میدهد.");
        topic.addLine("۳) برای هر بسته ‘قیمت هر گیگ’ را محاسبه و نمایش میدهد تا بسته هایی که صرف ندارند را نخرید و بتوانید بسته ها را به خوبی با یکدیگر مقایسه نمایید.");
        topic.addLine("۴) میتوانید بسته های اینترنت تمام اپراتور های ایرانسل، همراه اول و رایتل را با هم مقایسه کنید و مناسب ترین و به صرفه ترین بسته را برای خود تهیه کنید.");

        internetPackFinderSection.addTopic(topic);
        mainSection.addTopic(topic);

        title = "معیار ارزش گذاری";
        topic = new Topic(title);
        topic.addLine("از این معیار برای محاسبه ‘قیمت هر گیگ’ بسته های اینترنت استفاده خواهد شد و دقت کنید که این معیار هیچ تاثیری بر روی قیمت نهایی هر بسته نخواهد داشت. این معیار فقط بیانگر اهمیت حجم عادی(روزانه) و شبانه برای شماست. ایرانسلی برای اینکه بتواند به صرفه ترین بسته ها را بر اساس نیاز شما محاسبه و نمایش دهد به این معیار نیاز دارد. با توجه به راهنمای زیر این معیار را تنظیم کنید:");
        topic.addLine("۱)  اگر حجم شبانه را اصلا نمیخواهید مصرف کنید و اصلا برایتان هیچ ارزشی ندارد در قسمت 'معیار ارزش گذاری' گزینه 'حجم عادی' را انتخاب کنید.");
        topic.addLine("۲)  اگر فقط به دنبال حجم شبانه که ارزان قیمت تر است هستید و نمیخواهید حجم عادی ملاک ارزش گذاری بسته ها باشد گزینه 'حجم شبانه' را انتخاب نمایید.");
        topic.addLine("۳)  اگر هم حجم عادی و هم شبانه را تا حدودی استفاده میکنید گزینه 'حجم کل' را انتخاب نمایید و سپس میزانی که معمولا از حجم شبانه استفاده میکنید را در پایین آن مشخص فرمایید.");
        topic.addLine("جهت اطلاع از نحوه محاسبه 'قیمت هر گیگ' قسمت بعد را بخوانید.");

        // Unlike the topics before it, this one is added only to InternetPackFinder, so it does
        // not appear in the Main list.
        internetPackFinderSection.addTopic(topic);

        title = "قیمت هر گیگ";
        topic = new Topic(title);
        topic.addLine("هر یک از بسته ها دارای قیمت کل بسته و 'قیمت هر گیگ' است. کاربرد ‘قیمت هر گیگ’ فقط برای مقایسه بسته ها با یکدیگر و پیدا کردن سریع و راحت به صرفه ترین بسته هاست اما مبلغی که شما بایستی بپردازید همان قیمت کل می‌باشد.");
        topic.addLine("دقت کنید که روش محاسبه ‘قیمت هر گیگ’ صرفا از تقسیم مبلغ کل بسته به تعداد گیگ بسته بدست نمی‌آید بلکه بر اساس معیار ارزش گذاری که در قسمت قبل بیان شد محاسبه میشود. در صورتی که معیار ارزش گذاری را دقیق مشخص نمایید آنگاه قیمت هر گیگ معیار بسیار مناسبی برای مقایسه بسته ها بر اساس “نحوه مصرف شما” خواهد بود.");
        topic.addLine("مثلا اگر حجم شبانه برای شما اصلا اهمیت نداشته باشد هنگام محاسبه قیمت هر گیگ، حجم شبانه در نظر گرفته نمیشود. اگر مثلا اهمیت حجم شبانه، متوسط(۵۰٪) انتخاب شود، هر گیگ روزانه معادل دو گیگ شبانه ارزش گذاری میشود...");

        // This topic is also added only to InternetPackFinder. It follows the previous topic
        // there, and its text refers back to that topic.
        internetPackFinderSection.addTopic(topic);

        title = "پرداخت قبض دائمی ایرانسل";
        topic = new Topic(title);
        topic.addLine("شما میتوانید از طریق شارژ کردن حساب خود قبض سیمکارت دائمی ایرانسل خود را پرداخت نمایید. به این صورت که میتوانید کل مبلغ قبض یا حتی کمتر یا بیشتر از آن را پرداخت کنید. در صورتی که بیشتر پرداخت کنید این مقدار برای قبض بعدی شما باقی میماند.");
        topic.addLine("برای پرداخت قبض دائمی ایرانسل از منو اصلی کلید ‘پرداخت قبض’ را فشار داده سپس گزینه ‘قبض دائمی ایرانسل’ را انتخاب کنید.");

        // The three billing topics are added to Billing and Main only, so they do not appear in
        // the FastCharge or InternetPackFinder lists.
        billingSection.addTopic(topic);
        mainSection.addTopic(topic);

        title = "نحوه پرداخت قبوض خدماتی";
        topic = new Topic(title);
        topic.addLine("شما میتوانید قبوض آب، برق، گاز، تلفن، عوارض شهرداری و موبایل را از طریق ایرانسلی پرداخت نمایید. جهت پرداخت قبوض دائمی ایرانسل قسمت قبل را مطالعه نمایید.");
        topic.addLine("اگر قبض شما پیامکی است و به گوشی تان پیامک شده، میتوانید ابتدا متن پیامک را کپی کنید(با نگه داشتن انگشت خود روی متن پیامک و زدن کلید کپی) سپس در صفحه پرداخت قبض کلید قبض پیامکی را فشار دهید و بعد کلید دریافت را بزنید تا شناسه های قبض توسط برنامه به صورت خودکار خوانده شود. سپس میتوانید قبض خود را پرداخت نمایید.");
        topic.addLine("اگر قبض شما کاغذی است جهت پرداخت آن، در منو اصلی گزینه پرداخت قبض را بزنید، سپس گزینه ‘قبض خدماتی’ را لمس نمایید. حال میتوانید کلید اسکن بارکد را فشار دهید و دوربین گوشی را بر روی بارکد قبض با فاصله ۵ الی ۱۰ سانتی متری بگیرید تا بارکد آن توسط برنامه خوانده شود یا بایستی به صورت دستی شناسه قبض و شناسه پرداخت را در برنامه وارد نمایید. سپس میتوانید قبض خود را پرداخت نمایید.");

        billingSection.addTopic(topic);
        mainSection.addTopic(topic);

        title = "نکات مهم پرداخت قبوض خدماتی";
        topic = new Topic(title);
        topic.addLine("پس از پرداخت قبض حتما کد پیگیری نمایش داده شده را یادداشت نمایید. قبوض پرداخت شده در سوابق خرید قابل مشاهده هستند.");
        topic.addLine("مبلغ پرداختی شما بین چند ساعت تا یک هفته طول میکشد که توسط اداره مربوطه در حساب شما ثبت شود. اگر انشعاب شما قطع شده است پس از پرداخت قبض بایستی به مامور یا اداره مربوط اطلاع دهید تا زودتر اقدام به اتصال مجدد نمایند.");
        topic.addLine("دقت نمایید که هزینه پرداخت شده مستقیما به حساب اداره مربوطه واریز میشود و ایرانسلی در این میان دخیل نمیباشد.");

        billingSection.addTopic(topic);
        mainSection.addTopic(topic);

        title = "امنیت اطلاعات کارت بانکی";
        topic = new Topic(title);
        topic.addLine("رمز دوم کارت بانکی تنها اطلاعاتی است که برنامه آن را از شما دریافت نمیکند و شما باید آن را در منو USSD و در درگاه امن بانک وارد نمایید. علت این امر افزایش امنیت حساب بانکی شما است. بنابراین جز بانک، نه ایرانسلی و نه فرد دیگری به رمز دوم شما دسترسی نخواهند داشت و در هیچ کجا نیز ذخیره نخواهد شد.");
        topic.addLine("علاوه بر این ایرانسلی قابلیتی را فراهم کرده که برای امنیت بیشتر میتوانید از ذخیره شماره کارت در برنامه نیز خودداری نمایید. اما حتی اگر شماره کارت را نیز ذخیره کنید هیچ کس جز خودتان به آن دسترسی نخواهد داشت و جای نگرانی ندارد.");

        // This topic is added to Main only, so it appears in no category-specific list.
        mainSection.addTopic(topic);

        title = "قرعه کشی و جوایز";
        topic = new Topic(title);
        topic.addLine("شما میتوانید با خرید هرچه بیشتر شارژ و بسته اینترنت در هر هفته میتوانید در قرعه کشی هفتگی ایرانسلی شرکت نمایید. در صورتی که برنده شوید از طریق پیام به شما اطلاع رسانی خواهد شد.");
        topic.addLine("هر هفته به برندگان، اینترنت و شارژ رایگان به عنوان جایزه اختصاص میابد.");
        topic.addLine("جهت شرکت در قرعه کشی کافیست هر هفته با خرید شارژ، بسته اینترنت و پرداخت قبوض 'فقط از ایرانسلی' امتیاز خود را بالاتر ببرید. ابتدای هر هفته امتیاز شما صفر میشود.");

        // This is the last addTopic call for each of these three sections, so this topic is the
        // final group in FastCharge, InternetPackFinder and Main. It is not added to Billing.
        fastChargerSection.addTopic(topic);
        internetPackFinderSection.addTopic(topic);
        mainSection.addTopic(topic);
    }

    /**
     * Constant names travel through the intent as strings via name() and valueOf. Renaming a
     * constant is safe only while launch and onCreate both use the enum; any stored or hand-typed
     * extra would have to match the exact case.
     */
    public enum Category
    {
        Main,
        FastCharge,
        Billing,
        InternetPackFinder
    }

    /**
     * One expandable group: title becomes the group header, and each added line becomes one child
     * row, in insertion order.
     */
    private static class Topic
    {
        private final String title;
        private final ArrayList<String> lines;

        public Topic(String newTitle)
        {
            this.title = newTitle;
            // The line list starts empty. A topic with no lines still shows as a group but has
            // zero children.
            this.lines = new ArrayList<>();
        }

        public void addLine(String line)
        {
            this.lines.add(line);
        }

        public ArrayList<String> getLines()
        {
            // Returns the field itself rather than a copy, so callers see later addLine calls and
            // could modify the list.
            return lines;
        }

        public String getTitle()
        {
            return title;
        }
    }

    /**
     * An ordered list of topics for one Category. The same Topic may sit in several Section
     * instances at once.
     */
    private static class Section
    {
        private final Category category;
        private final ArrayList<Topic> topics;

        public Section(Category newCategory)
        {
            this.category = newCategory;
            this.topics = new ArrayList<>();
        }

        public void addTopic(Topic topic)
        {
            this.topics.add(topic);
        }

        public ArrayList<Topic> getTopics()
        {
            // Returns the field itself, so the adapter reads the current topic list on every call.
            return topics;
        }

        public Category getCategory()
        {
            return category;
        }
    }

    /**
     * This is a non-static inner class so that getGroupView can call the activity's
     * getResources(). Group positions index the section's topics, and child positions index lines
     * within a topic.
     */
    public class HelpAdapter extends BaseExpandableListAdapter
    {
        private final LayoutInflater inflater;
        private final Section section;

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return null;
        }

        public long getChildId(int groupPosition, int childPosition)
        {
            return 0;
        }

        /**
         * The line list is read through the section on every call, so the count tracks the topic's
         * current lines. groupPosition must be between 0 and getGroupCount()-1, or ArrayList.get
         * throws IndexOutOfBoundsException.
         */
        public int getChildrenCount(int groupPosition)
        {
            return this.section.getTopics().get(groupPosition).getLines().size();
        }

        public View getChildView(int groupPosition,
                                 int childPosition,
                                 boolean isLastChild,
                                 View convertView,
                                 ViewGroup parent)
        {
            // A recycled row is reused as-is, and only its text is replaced below. This is why the
            // text must be set on every call, not only when a row is first inflated.
            if (convertView == null)
            {
                // attachToRoot is false because the ExpandableListView attaches the returned row
                // itself. Passing parent still lets the row's layout parameters be resolved
                // against the list.
                convertView = inflater.inflate(R.layout.list_item_help_content, parent, false);
            }
            Topic topic = this.section.getTopics().get(groupPosition);

            TextView contentView = (TextView) convertView.findViewById(R.id.content_txt);
            // childPosition indexes the topic's lines. For example, group 0 with child 2 in Main
            // shows the third line added to the first Main topic.
            contentView.setText(topic.getLines().get(childPosition));

            return convertView;
        }

        public Object getGroup(int groupPosition)
        {
            return null;
        }

        public int getGroupCount()
        {
            // Group count equals the number of topics in the section, for example 3 for Billing or
            // 14 for Main.
            return this.section.getTopics().size();
        }

        public long getGroupId(int groupPosition)
        {
            return 0;
        }

        public View getGroupView(int groupPosition,
                                 boolean isExpanded,
                                 View convertView,
                                 ViewGroup parent)
        {
            if (convertView == null)
            {
                // The header uses a separate layout from the content rows, so headers and lines
                // can be styled independently.
                convertView = inflater.inflate(R.layout.list_item_help_subheader, parent, false);
            }

            TextView titleView = (TextView) convertView.findViewById(R.id.title_txtv);

            // In the main help list the first topic is highlighted
            if (this.section.getCategory() == Category.Main)
            {
                // Both branches set a colour because header views are recycled. Without the else,
                // a recycled view that once showed group 0 could carry the highlight colour to
                // another header. Sections other than Main never set a colour and keep the
                // layout's default.
                if (groupPosition == 0)
                {
                    titleView.setTextColor(getResources().getColor(R.color.RedRibbon));
                }
                else
                {
                    // Every Main header except position 0 is reset to the normal text colour.
                    titleView.setTextColor(getResources().getColor(R.color.text_light));
                }
            }

            // The title is set after the colour on every call, for both fresh and recycled
            // headers.
            titleView.setText(this.section.getTopics().get(groupPosition).getTitle());

            return convertView;
        }

        public boolean hasStableIds()
        {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Returning false makes the help lines non-selectable. Only the group headers respond
            // to taps, which expand or collapse their topic.
            return false;
        }

        /**
         * This constructor is private but still reachable from HelpActivity, since an outer class
         * can use its inner class's private members. The section passed in must be non-null,
         * because every count and view method dereferences it.
         */
        private HelpAdapter(Section newSection, LayoutInflater newInflater)
        {
            super();
            this.inflater = newInflater;
            this.section = newSection;
        }
    }
}
