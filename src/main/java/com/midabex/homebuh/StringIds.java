package com.midabex.homebuh;

/** Resource id constants. */
public final class StringIds {
  
  /**
   * Every field here is a compile-time constant, so the Java compiler copies its value into each
   * class that reads it. A changed value reaches those classes only after they are recompiled too.
   */
  public static final int stringId2131886138 = 2131886138;
  
  /**
   * Each field name is spelled from its own value, so name and value must change together. Java
   * rejects duplicate field names, so the same value cannot be declared twice here without
   * breaking that pattern.
   */
  public static final int stringId2131886270 = 2131886270;
  
  /**
   * Fields are listed in neither numeric nor contiguous order; for example, 2131886138 is followed
   * by 2131886270 and then 2131886376. Nothing in this class depends on the order, so new fields
   * can go anywhere.
   */
  public static final int stringId2131886376 = 2131886376;
  
  public static final int stringId2131886497 = 2131886497;
  
  public static final int stringId2131886643 = 2131886643;
  
  public static final int stringId2131886821 = 2131886821;
  
  public static final int stringId2131886901 = 2131886901;
  
  public static final int stringId2131886977 = 2131886977;
  
  public static final int stringId2131886139 = 2131886139;
  
  public static final int stringId2131886271 = 2131886271;
  
  public static final int stringId2131886377 = 2131886377;
  
  public static final int stringId2131886505 = 2131886505;
  
  public static final int stringId2131886695 = 2131886695;
  
  public static final int stringId2131886822 = 2131886822;
  
  public static final int stringId2131886902 = 2131886902;
  
  public static final int stringId2131886980 = 2131886980;
  
  public static final int stringId2131886140 = 2131886140;
  
  public static final int stringId2131886272 = 2131886272;
  
  public static final int stringId2131886378 = 2131886378;
  
  public static final int stringId2131886506 = 2131886506;
  
  public static final int stringId2131886699 = 2131886699;
  
  public static final int stringId2131886823 = 2131886823;
  
  public static final int stringId2131886903 = 2131886903;
  
  public static final int stringId2131886982 = 2131886982;
  
  public static final int stringId2131886141 = 2131886141;
  
  public static final int stringId2131886273 = 2131886273;
  
  public static final int stringId2131886382 = 2131886382;
  
  public static final int stringId2131886508 = 2131886508;
  
  public static final int stringId2131886706 = 2131886706;
  
  public static final int stringId2131886824 = 2131886824;
  
  public static final int stringId2131886904 = 2131886904;
  
  public static final int stringId2131886983 = 2131886983;
  
  public static final int stringId2131886147 = 2131886147;
  
  public static final int stringId2131886274 = 2131886274;
  
  public static final int stringId2131886384 = 2131886384;
  
  public static final int stringId2131886510 = 2131886510;
  
  public static final int stringId2131886709 = 2131886709;
  
  public static final int stringId2131886825 = 2131886825;
  
  public static final int stringId2131886905 = 2131886905;
  
  public static final int stringId2131886984 = 2131886984;
  
  public static final int stringId2131886149 = 2131886149;
  
  public static final int stringId2131886275 = 2131886275;
  
  public static final int stringId2131886386 = 2131886386;
  
  public static final int stringId2131886511 = 2131886511;
  
  public static final int stringId2131886711 = 2131886711;
  
  public static final int stringId2131886826 = 2131886826;
  
  public static final int stringId2131886906 = 2131886906;
  
  public static final int stringId2131886985 = 2131886985;
  
  public static final int stringId2131886151 = 2131886151;
  
  public static final int stringId2131886276 = 2131886276;
  
  public static final int stringId2131886387 = 2131886387;
  
  public static final int stringId2131886522 = 2131886522;
  
  public static final int stringId2131886716 = 2131886716;
  
  public static final int stringId2131886828 = 2131886828;
  
  public static final int stringId2131886912 = 2131886912;
  
  public static final int stringId2131886986 = 2131886986;
  
  public static final int stringId2131886153 = 2131886153;
  
  public static final int stringId2131886277 = 2131886277;
  
  public static final int stringId2131886388 = 2131886388;
  
  public static final int stringId2131886543 = 2131886543;
  
  public static final int stringId2131886723 = 2131886723;
  
  public static final int stringId2131886829 = 2131886829;
  
  public static final int stringId2131886913 = 2131886913;
  
  public static final int stringId2131886987 = 2131886987;
  
  public static final int stringId2131886154 = 2131886154;
  
  public static final int stringId2131886278 = 2131886278;
  
  public static final int stringId2131886389 = 2131886389;
  
  public static final int stringId2131886546 = 2131886546;
  
  public static final int stringId2131886731 = 2131886731;
  
  public static final int stringId2131886830 = 2131886830;
  
  public static final int stringId2131886914 = 2131886914;
  
  public static final int stringId2131886988 = 2131886988;
  
  public static final int stringId2131886155 = 2131886155;
  
  public static final int stringId2131886279 = 2131886279;
  
  public static final int stringId2131886390 = 2131886390;
  
  public static final int stringId2131886548 = 2131886548;
  
  public static final int stringId2131886732 = 2131886732;
  
  public static final int stringId2131886831 = 2131886831;
  
  public static final int stringId2131886916 = 2131886916;
  
  public static final int stringId2131886989 = 2131886989;
  
  public static final int stringId2131886156 = 2131886156;
  
  public static final int stringId2131886281 = 2131886281;
  
  public static final int stringId2131886395 = 2131886395;
  
  public static final int stringId2131886549 = 2131886549;
  
  public static final int stringId2131886734 = 2131886734;
  
  public static final int stringId2131886832 = 2131886832;
  
  public static final int stringId2131886917 = 2131886917;
  
  public static final int stringId2131886990 = 2131886990;
  
  public static final int stringId2131886157 = 2131886157;
  
  public static final int stringId2131886282 = 2131886282;
  
  public static final int stringId2131886398 = 2131886398;
  
  public static final int stringId2131886552 = 2131886552;
  
  public static final int stringId2131886736 = 2131886736;
  
  public static final int stringId2131886833 = 2131886833;
  
  public static final int stringId2131886919 = 2131886919;
  
  public static final int stringId2131886991 = 2131886991;
  
  public static final int stringId2131886158 = 2131886158;
  
  public static final int stringId2131886283 = 2131886283;
  
  public static final int stringId2131886400 = 2131886400;
  
  public static final int stringId2131886555 = 2131886555;
  
  public static final int stringId2131886738 = 2131886738;
  
  public static final int stringId2131886834 = 2131886834;
  
  public static final int stringId2131886920 = 2131886920;
  
  public static final int stringId2131886994 = 2131886994;
  
  public static final int stringId2131886159 = 2131886159;
  
  public static final int stringId2131886284 = 2131886284;
  
  public static final int stringId2131886401 = 2131886401;
  
  public static final int stringId2131886556 = 2131886556;
  
  public static final int stringId2131886739 = 2131886739;
  
  public static final int stringId2131886836 = 2131886836;
  
  public static final int stringId2131886921 = 2131886921;
  
  public static final int stringId2131886998 = 2131886998;
  
  public static final int stringId2131886163 = 2131886163;
  
  public static final int stringId2131886285 = 2131886285;
  
  public static final int stringId2131886405 = 2131886405;
  
  public static final int stringId2131886557 = 2131886557;
  
  public static final int stringId2131886741 = 2131886741;
  
  public static final int stringId2131886837 = 2131886837;
  
  public static final int stringId2131886922 = 2131886922;
  
  public static final int stringId2131886999 = 2131886999;
  
  public static final int stringId2131886165 = 2131886165;
  
  public static final int stringId2131886286 = 2131886286;
  
  public static final int stringId2131886407 = 2131886407;
  
  public static final int stringId2131886558 = 2131886558;
  
  public static final int stringId2131886742 = 2131886742;
  
  public static final int stringId2131886838 = 2131886838;
  
  public static final int stringId2131886923 = 2131886923;
  
  public static final int stringId2131887000 = 2131887000;
  
  public static final int stringId2131886166 = 2131886166;
  
  public static final int stringId2131886287 = 2131886287;
  
  public static final int stringId2131886408 = 2131886408;
  
  public static final int stringId2131886559 = 2131886559;
  
  public static final int stringId2131886743 = 2131886743;
  
  public static final int stringId2131886839 = 2131886839;
  
  public static final int stringId2131886924 = 2131886924;
  
  public static final int stringId2131887004 = 2131887004;
  
  public static final int stringId2131886172 = 2131886172;
  
  public static final int stringId2131886288 = 2131886288;
  
  public static final int stringId2131886409 = 2131886409;
  
  public static final int stringId2131886596 = 2131886596;
  
  public static final int stringId2131886749 = 2131886749;
  
  public static final int stringId2131886840 = 2131886840;
  
  public static final int stringId2131886925 = 2131886925;
  
  public static final int stringId2131887005 = 2131887005;
  
  public static final int stringId2131886173 = 2131886173;
  
  public static final int stringId2131886290 = 2131886290;
  
  public static final int stringId2131886410 = 2131886410;
  
  public static final int stringId2131886597 = 2131886597;
  
  public static final int stringId2131886750 = 2131886750;
  
  public static final int stringId2131886841 = 2131886841;
  
  public static final int stringId2131886926 = 2131886926;
  
  public static final int stringId2131887006 = 2131887006;
  
  public static final int stringId2131886176 = 2131886176;
  
  public static final int stringId2131886291 = 2131886291;
  
  public static final int stringId2131886411 = 2131886411;
  
  public static final int stringId2131886598 = 2131886598;
  
  public static final int stringId2131886751 = 2131886751;
  
  public static final int stringId2131886842 = 2131886842;
  
  public static final int stringId2131886930 = 2131886930;
  
  public static final int stringId2131887011 = 2131887011;
  
  public static final int stringId2131886181 = 2131886181;
  
  public static final int stringId2131886292 = 2131886292;
  
  public static final int stringId2131886412 = 2131886412;
  
  public static final int stringId2131886599 = 2131886599;
  
  public static final int stringId2131886752 = 2131886752;
  
  public static final int stringId2131886843 = 2131886843;
  
  public static final int stringId2131886937 = 2131886937;
  
  public static final int stringId2131887012 = 2131887012;
  
  public static final int stringId2131886182 = 2131886182;
  
  public static final int stringId2131886293 = 2131886293;
  
  public static final int stringId2131886413 = 2131886413;
  
  public static final int stringId2131886601 = 2131886601;
  
  public static final int stringId2131886753 = 2131886753;
  
  public static final int stringId2131886845 = 2131886845;
  
  public static final int stringId2131886938 = 2131886938;
  
  public static final int stringId2131887013 = 2131887013;
  
  public static final int stringId2131886183 = 2131886183;
  
  public static final int stringId2131886294 = 2131886294;
  
  public static final int stringId2131886414 = 2131886414;
  
  public static final int stringId2131886602 = 2131886602;
  
  public static final int stringId2131886754 = 2131886754;
  
  public static final int stringId2131886846 = 2131886846;
  
  public static final int stringId2131886939 = 2131886939;
  
  public static final int stringId2131887014 = 2131887014;
  
  public static final int stringId2131886184 = 2131886184;
  
  public static final int stringId2131886295 = 2131886295;
  
  public static final int stringId2131886415 = 2131886415;
  
  public static final int stringId2131886603 = 2131886603;
  
  public static final int stringId2131886755 = 2131886755;
  
  public static final int stringId2131886847 = 2131886847;
  
  public static final int stringId2131886940 = 2131886940;
  
  public static final int stringId2131887015 = 2131887015;
  
  public static final int stringId2131886185 = 2131886185;
  
  public static final int stringId2131886296 = 2131886296;
  
  public static final int stringId2131886417 = 2131886417;
  
  public static final int stringId2131886604 = 2131886604;
  
  public static final int stringId2131886756 = 2131886756;
  
  public static final int stringId2131886848 = 2131886848;
  
  public static final int stringId2131886941 = 2131886941;
  
  public static final int stringId2131887019 = 2131887019;
  
  public static final int stringId2131886188 = 2131886188;
  
  public static final int stringId2131886297 = 2131886297;
  
  public static final int stringId2131886421 = 2131886421;
  
  public static final int stringId2131886605 = 2131886605;
  
  public static final int stringId2131886757 = 2131886757;
  
  public static final int stringId2131886849 = 2131886849;
  
  public static final int stringId2131886942 = 2131886942;
  
  public static final int stringId2131887033 = 2131887033;
  
  /**
   * This is the smallest value in the class. The values run from 2131886080 to 2131887053, a span
   * of 973, but there are only 428 fields, so most numbers in that range have no field.
   */
  public static final int stringId2131886080 = 2131886080;
  
  public static final int stringId2131886191 = 2131886191;
  
  public static final int stringId2131886298 = 2131886298;
  
  public static final int stringId2131886422 = 2131886422;
  
  public static final int stringId2131886606 = 2131886606;
  
  public static final int stringId2131886765 = 2131886765;
  
  public static final int stringId2131886850 = 2131886850;
  
  public static final int stringId2131886943 = 2131886943;
  
  public static final int stringId2131887034 = 2131887034;
  
  public static final int stringId2131886081 = 2131886081;
  
  public static final int stringId2131886192 = 2131886192;
  
  public static final int stringId2131886299 = 2131886299;
  
  public static final int stringId2131886423 = 2131886423;
  
  public static final int stringId2131886608 = 2131886608;
  
  public static final int stringId2131886768 = 2131886768;
  
  public static final int stringId2131886851 = 2131886851;
  
  public static final int stringId2131886944 = 2131886944;
  
  public static final int stringId2131887039 = 2131887039;
  
  public static final int stringId2131886082 = 2131886082;
  
  public static final int stringId2131886193 = 2131886193;
  
  public static final int stringId2131886300 = 2131886300;
  
  public static final int stringId2131886424 = 2131886424;
  
  public static final int stringId2131886610 = 2131886610;
  
  public static final int stringId2131886771 = 2131886771;
  
  public static final int stringId2131886852 = 2131886852;
  
  public static final int stringId2131886945 = 2131886945;
  
  public static final int stringId2131887040 = 2131887040;
  
  public static final int stringId2131886083 = 2131886083;
  
  public static final int stringId2131886208 = 2131886208;
  
  public static final int stringId2131886301 = 2131886301;
  
  public static final int stringId2131886425 = 2131886425;
  
  public static final int stringId2131886611 = 2131886611;
  
  public static final int stringId2131886772 = 2131886772;
  
  public static final int stringId2131886853 = 2131886853;
  
  public static final int stringId2131886946 = 2131886946;
  
  public static final int stringId2131887041 = 2131887041;
  
  public static final int stringId2131886086 = 2131886086;
  
  public static final int stringId2131886209 = 2131886209;
  
  public static final int stringId2131886302 = 2131886302;
  
  public static final int stringId2131886426 = 2131886426;
  
  public static final int stringId2131886613 = 2131886613;
  
  public static final int stringId2131886774 = 2131886774;
  
  public static final int stringId2131886854 = 2131886854;
  
  public static final int stringId2131886947 = 2131886947;
  
  public static final int stringId2131887042 = 2131887042;
  
  public static final int stringId2131886087 = 2131886087;
  
  public static final int stringId2131886212 = 2131886212;
  
  public static final int stringId2131886303 = 2131886303;
  
  public static final int stringId2131886430 = 2131886430;
  
  public static final int stringId2131886615 = 2131886615;
  
  public static final int stringId2131886777 = 2131886777;
  
  public static final int stringId2131886855 = 2131886855;
  
  public static final int stringId2131886948 = 2131886948;
  
  public static final int stringId2131887044 = 2131887044;
  
  public static final int stringId2131886089 = 2131886089;
  
  public static final int stringId2131886213 = 2131886213;
  
  public static final int stringId2131886307 = 2131886307;
  
  public static final int stringId2131886432 = 2131886432;
  
  public static final int stringId2131886616 = 2131886616;
  
  public static final int stringId2131886780 = 2131886780;
  
  public static final int stringId2131886856 = 2131886856;
  
  public static final int stringId2131886949 = 2131886949;
  
  public static final int stringId2131887045 = 2131887045;
  
  public static final int stringId2131886090 = 2131886090;
  
  public static final int stringId2131886214 = 2131886214;
  
  public static final int stringId2131886308 = 2131886308;
  
  public static final int stringId2131886434 = 2131886434;
  
  public static final int stringId2131886617 = 2131886617;
  
  public static final int stringId2131886781 = 2131886781;
  
  public static final int stringId2131886857 = 2131886857;
  
  public static final int stringId2131886950 = 2131886950;
  
  public static final int stringId2131887046 = 2131887046;
  
  public static final int stringId2131886091 = 2131886091;
  
  public static final int stringId2131886215 = 2131886215;
  
  public static final int stringId2131886309 = 2131886309;
  
  public static final int stringId2131886447 = 2131886447;
  
  public static final int stringId2131886618 = 2131886618;
  
  public static final int stringId2131886782 = 2131886782;
  
  public static final int stringId2131886858 = 2131886858;
  
  public static final int stringId2131886951 = 2131886951;
  
  public static final int stringId2131887050 = 2131887050;
  
  public static final int stringId2131886092 = 2131886092;
  
  public static final int stringId2131886218 = 2131886218;
  
  public static final int stringId2131886314 = 2131886314;
  
  public static final int stringId2131886448 = 2131886448;
  
  public static final int stringId2131886619 = 2131886619;
  
  public static final int stringId2131886783 = 2131886783;
  
  public static final int stringId2131886863 = 2131886863;
  
  public static final int stringId2131886952 = 2131886952;
  
  public static final int stringId2131887051 = 2131887051;
  
  public static final int stringId2131886093 = 2131886093;
  
  public static final int stringId2131886221 = 2131886221;
  
  public static final int stringId2131886315 = 2131886315;
  
  public static final int stringId2131886449 = 2131886449;
  
  public static final int stringId2131886620 = 2131886620;
  
  public static final int stringId2131886784 = 2131886784;
  
  public static final int stringId2131886864 = 2131886864;
  
  public static final int stringId2131886953 = 2131886953;
  
  public static final int stringId2131887052 = 2131887052;
  
  public static final int stringId2131886094 = 2131886094;
  
  public static final int stringId2131886222 = 2131886222;
  
  public static final int stringId2131886316 = 2131886316;
  
  public static final int stringId2131886458 = 2131886458;
  
  public static final int stringId2131886621 = 2131886621;
  
  public static final int stringId2131886791 = 2131886791;
  
  public static final int stringId2131886865 = 2131886865;
  
  public static final int stringId2131886954 = 2131886954;
  
  /**
   * This is the largest value in the class. It leaves 2147483647 - 2131887053 = 15596594 below
   * Integer.MAX_VALUE, and a literal beyond that limit would not compile as an int.
   */
  public static final int stringId2131887053 = 2131887053;
  
  public static final int stringId2131886095 = 2131886095;
  
  public static final int stringId2131886224 = 2131886224;
  
  public static final int stringId2131886317 = 2131886317;
  
  public static final int stringId2131886460 = 2131886460;
  
  public static final int stringId2131886622 = 2131886622;
  
  public static final int stringId2131886792 = 2131886792;
  
  public static final int stringId2131886866 = 2131886866;
  
  public static final int stringId2131886955 = 2131886955;
  
  public static final int stringId2131886096 = 2131886096;
  
  public static final int stringId2131886226 = 2131886226;
  
  public static final int stringId2131886318 = 2131886318;
  
  public static final int stringId2131886461 = 2131886461;
  
  public static final int stringId2131886625 = 2131886625;
  
  public static final int stringId2131886794 = 2131886794;
  
  public static final int stringId2131886867 = 2131886867;
  
  public static final int stringId2131886956 = 2131886956;
  
  public static final int stringId2131886097 = 2131886097;
  
  public static final int stringId2131886227 = 2131886227;
  
  public static final int stringId2131886338 = 2131886338;
  
  public static final int stringId2131886462 = 2131886462;
  
  public static final int stringId2131886626 = 2131886626;
  
  public static final int stringId2131886795 = 2131886795;
  
  public static final int stringId2131886869 = 2131886869;
  
  public static final int stringId2131886957 = 2131886957;
  
  public static final int stringId2131886098 = 2131886098;
  
  public static final int stringId2131886230 = 2131886230;
  
  public static final int stringId2131886360 = 2131886360;
  
  public static final int stringId2131886463 = 2131886463;
  
  public static final int stringId2131886628 = 2131886628;
  
  public static final int stringId2131886805 = 2131886805;
  
  public static final int stringId2131886875 = 2131886875;
  
  public static final int stringId2131886962 = 2131886962;
  
  public static final int stringId2131886099 = 2131886099;
  
  public static final int stringId2131886231 = 2131886231;
  
  public static final int stringId2131886361 = 2131886361;
  
  public static final int stringId2131886469 = 2131886469;
  
  public static final int stringId2131886629 = 2131886629;
  
  public static final int stringId2131886806 = 2131886806;
  
  public static final int stringId2131886876 = 2131886876;
  
  public static final int stringId2131886963 = 2131886963;
  
  public static final int stringId2131886100 = 2131886100;
  
  public static final int stringId2131886233 = 2131886233;
  
  public static final int stringId2131886363 = 2131886363;
  
  public static final int stringId2131886470 = 2131886470;
  
  public static final int stringId2131886632 = 2131886632;
  
  public static final int stringId2131886810 = 2131886810;
  
  public static final int stringId2131886877 = 2131886877;
  
  public static final int stringId2131886964 = 2131886964;
  
  public static final int stringId2131886101 = 2131886101;
  
  public static final int stringId2131886235 = 2131886235;
  
  public static final int stringId2131886364 = 2131886364;
  
  public static final int stringId2131886472 = 2131886472;
  
  public static final int stringId2131886633 = 2131886633;
  
  public static final int stringId2131886811 = 2131886811;
  
  public static final int stringId2131886878 = 2131886878;
  
  public static final int stringId2131886965 = 2131886965;
  
  public static final int stringId2131886102 = 2131886102;
  
  public static final int stringId2131886239 = 2131886239;
  
  public static final int stringId2131886365 = 2131886365;
  
  public static final int stringId2131886474 = 2131886474;
  
  public static final int stringId2131886634 = 2131886634;
  
  public static final int stringId2131886812 = 2131886812;
  
  public static final int stringId2131886884 = 2131886884;
  
  public static final int stringId2131886966 = 2131886966;
  
  public static final int stringId2131886103 = 2131886103;
  
  public static final int stringId2131886243 = 2131886243;
  
  public static final int stringId2131886367 = 2131886367;
  
  public static final int stringId2131886475 = 2131886475;
  
  public static final int stringId2131886635 = 2131886635;
  
  public static final int stringId2131886814 = 2131886814;
  
  public static final int stringId2131886887 = 2131886887;
  
  public static final int stringId2131886967 = 2131886967;
  
  public static final int stringId2131886104 = 2131886104;
  
  public static final int stringId2131886245 = 2131886245;
  
  public static final int stringId2131886370 = 2131886370;
  
  public static final int stringId2131886477 = 2131886477;
  
  public static final int stringId2131886636 = 2131886636;
  
  public static final int stringId2131886815 = 2131886815;
  
  public static final int stringId2131886890 = 2131886890;
  
  public static final int stringId2131886968 = 2131886968;
  
  public static final int stringId2131886105 = 2131886105;
  
  public static final int stringId2131886246 = 2131886246;
  
  public static final int stringId2131886371 = 2131886371;
  
  public static final int stringId2131886488 = 2131886488;
  
  public static final int stringId2131886637 = 2131886637;
  
  public static final int stringId2131886816 = 2131886816;
  
  public static final int stringId2131886894 = 2131886894;
  
  public static final int stringId2131886969 = 2131886969;
  
  public static final int stringId2131886106 = 2131886106;
  
  public static final int stringId2131886247 = 2131886247;
  
  public static final int stringId2131886373 = 2131886373;
  
  public static final int stringId2131886489 = 2131886489;
  
  public static final int stringId2131886639 = 2131886639;
  
  public static final int stringId2131886817 = 2131886817;
  
  public static final int stringId2131886897 = 2131886897;
  
  public static final int stringId2131886970 = 2131886970;
  
  public static final int stringId2131886107 = 2131886107;
  
  public static final int stringId2131886268 = 2131886268;
  
  public static final int stringId2131886374 = 2131886374;
  
  public static final int stringId2131886494 = 2131886494;
  
  public static final int stringId2131886640 = 2131886640;
  
  public static final int stringId2131886818 = 2131886818;
  
  public static final int stringId2131886898 = 2131886898;
  
  public static final int stringId2131886971 = 2131886971;
  
  public static final int stringId2131886137 = 2131886137;
  
  public static final int stringId2131886269 = 2131886269;
  
  public static final int stringId2131886375 = 2131886375;
  
  public static final int stringId2131886495 = 2131886495;
  
  public static final int stringId2131886641 = 2131886641;
  
  public static final int stringId2131886820 = 2131886820;
  
  public static final int stringId2131886900 = 2131886900;
  
  public static final int stringId2131886976 = 2131886976;
}
