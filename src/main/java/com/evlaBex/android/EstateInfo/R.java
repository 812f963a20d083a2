package com.evlaBex.android.EstateInfo;

public final class R {
    public static final class anim {
        public static final int scale_in=0x7f040000;
        public static final int slide_in_up=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_menu_more=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int city_extandlist=0x7f060000;
        public static final int itemcell_image=0x7f060024;
        public static final int itemcell_text_title=0x7f060025;
        public static final int itemcell_text_value=0x7f060026;
        public static final int items_button_submit=0x7f060028;
        public static final int items_layout_buttons=0x7f060027;
        public static final int items_list_itmelist=0x7f060029;
        public static final int resultcell_layout_celllayout=0x7f060001;
        public static final int resultcell_layout_pricelayout=0x7f060004;
        public static final int resultcell_layout_streetlayout=0x7f060009;
        public static final int resultcell_layout_usagelayout=0x7f06000e;
        public static final int resultcell_text_architecture=0x7f06000d;
        public static final int resultcell_text_areatype=0x7f06000c;
        public static final int resultcell_text_complete=0x7f060012;
        public static final int resultcell_text_housearea=0x7f060006;
        public static final int resultcell_text_landarea=0x7f060005;
        public static final int resultcell_text_roadwidth=0x7f06000a;
        public static final int resultcell_text_streetarea=0x7f060002;
        public static final int resultcell_text_streetrelation=0x7f06000b;
        public static final int resultcell_text_totalfloors=0x7f060010;
        public static final int resultcell_text_totalprice=0x7f060008;
        public static final int resultcell_text_transferedfloor=0x7f060011;
        public static final int resultcell_text_unitprice=0x7f060007;
        public static final int resultcell_text_usage=0x7f06000f;
        public static final int resultcell_viewflipper=0x7f060003;
        public static final int resultdialog_text_architecture=0x7f060017;
        public static final int resultdialog_text_complete=0x7f060018;
        public static final int resultdialog_text_housearea=0x7f06001d;
        public static final int resultdialog_text_landarea=0x7f06001c;
        public static final int resultdialog_text_landtype=0x7f06001b;
        public static final int resultdialog_text_roadwidth=0x7f060014;
        public static final int resultdialog_text_streetname=0x7f060013;
        public static final int resultdialog_text_streetrelation=0x7f060015;
        public static final int resultdialog_text_totalfloors=0x7f060019;
        public static final int resultdialog_text_totalprice=0x7f06001f;
        public static final int resultdialog_text_transferedfloor=0x7f06001a;
        public static final int resultdialog_text_unitprice=0x7f06001e;
        public static final int resultdialog_text_usage=0x7f060016;
        public static final int searching_button_submit=0x7f060021;
        public static final int searching_layout_submitlayout=0x7f060020;
        public static final int searching_text_fromprice=0x7f060022;
        public static final int searching_text_frompriceunit=0x7f060023;
        public static final int showresult_layout_information=0x7f06003c;
        public static final int showresult_layout_pricelayout=0x7f06002c;
        public static final int showresult_layout_progresslayout=0x7f06003e;
        public static final int showresult_layout_streetlayout=0x7f060031;
        public static final int showresult_layout_usagelayout=0x7f060036;
        public static final int showresult_list_estateinfo=0x7f06003b;
        public static final int showresult_progressbar=0x7f060040;
        public static final int showresult_text_architecture=0x7f060035;
        public static final int showresult_text_areatype=0x7f060034;
        public static final int showresult_text_complete=0x7f06003a;
        public static final int showresult_text_houseareatitle=0x7f06002e;
        public static final int showresult_text_landareatitle=0x7f06002d;
        public static final int showresult_text_loading=0x7f06003f;
        public static final int showresult_text_nodata=0x7f06003d;
        public static final int showresult_text_roadwidth=0x7f060032;
        public static final int showresult_text_streetareatitle=0x7f06002a;
        public static final int showresult_text_streetrelation=0x7f060033;
        public static final int showresult_text_totalfloors=0x7f060038;
        public static final int showresult_text_totalpricetitle=0x7f060030;
        public static final int showresult_text_transferedfloor=0x7f060039;
        public static final int showresult_text_unitpricetitle=0x7f06002f;
        public static final int showresult_text_usage=0x7f060037;
        public static final int showresult_viewflipper=0x7f06002b;
        public static final int simple_button_submit=0x7f060042;
        public static final int simple_layout_citylayout=0x7f060045;
        public static final int simple_layout_submit=0x7f060041;
        public static final int simple_list_items=0x7f060043;
        public static final int simple_mapview=0x7f060044;
        public static final int simple_text_cityname=0x7f060047;
        public static final int simple_text_citytitle=0x7f060046;
        public static final int statistic_image_chart=0x7f060048;
        public static final int statistic_progressbar=0x7f060049;
        public static final int statistic_text_noimage=0x7f06004a;
    }
    public static final class layout {
        public static final int citydistinct=0x7f030000;
        public static final int estateresultcell=0x7f030001;
        public static final int main=0x7f030002;
        public static final int resultdialog=0x7f030003;
        public static final int searching=0x7f030004;
        public static final int searchingitemcell=0x7f030005;
        public static final int searchingitems=0x7f030006;
        public static final int showresult=0x7f030007;
        public static final int simplesearch=0x7f030008;
        public static final int statisticimageview=0x7f030009;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int submit=0x7f050002;
    }
}
