/*
 * Holds int resource ids as public static final fields, split into two blocks that callers read
 * directly and never change. The first block holds literal values, and each field's value is the
 * number spelled in its own name. The second block copies entries from R.string in this package,
 * and each field there keeps the exact name of the entry it reads. There is no method, no mutable
 * state and no order of calls to respect. The only coupling is between these names and their
 * callers and, for the second block, the generated R class.
 */
package com.midabex.homebuh;

/** Resource id constants. */
public final class StringIds {
  
  /**
   * Each field in this block is a constant variable initialized by an int literal. javac therefore
   * copies its value into every class that reads it, so editing a value here has no effect on
   * already compiled callers until they are rebuilt. Reading StringIds.stringId2131886138, for
   * example, places 2131886138 into the caller's own bytecode and does not initialize StringIds.
   * Because every value equals the digits of its unique field name, no two fields in this block
   * share a value.
   */
  public static final int stringId2131886138 = 2131886138;
  
  public static final int stringId2131886270 = 2131886270;
  
  public static final int stringId2131886376 = 2131886376;
  
  public static final int stringId2131886497 = 2131886497;
  
  public static final int stringId2131886643 = 2131886643;
  
  public static final int stringId2131886821 = 2131886821;
  
  public static final int stringId2131886901 = 2131886901;
  
  public static final int stringId2131886977 = 2131886977;
  
  /**
   * Declaration order is not numeric order. The block runs in rows of eight or nine fields, and
   * values rise only within a row: this row starts back down at 2131886139 after the previous row
   * ended at 2131886977. To check whether a value is present, search for it rather than scan the
   * sequence.
   */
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
  
  /**
   * Gaps between neighbouring values carry no meaning in this class. Here the row starts at
   * 2131886147 after a row that began at 2131886141, and nothing in the code depends on the
   * missing numbers in between.
   */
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
   * From this row on, each row holds nine fields instead of eight. This row adds 2131886080, the
   * smallest value in the block, which sits ahead of 2131886191 in the same row. Row length has no
   * effect on any value.
   */
  public static final int stringId2131886080 = 2131886080;
  
  public static final int stringId2131886191 = 2131886191;
  
  public static final int stringId2131886298 = 2131886298;
  
  public static final int stringId2131886422 = 2131886422;
  
  public static final int stringId2131886606 = 2131886606;
  
  public static final int stringId2131886765 = 2131886765;
  
  public static final int stringId2131886850 = 2131886850;
  
  public static final int stringId2131886943 = 2131886943;
  
  /**
   * 2131887034 is the ninth and largest value in its row. The whole literal block spans from
   * 2131886080 up to 2131887053, a range of 973. Its top sits 15596594 below Integer.MAX_VALUE
   * (2147483647), so every value is a positive int with no overflow.
   */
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
   * This is the last nine-field row. It ends on 2131887053, which is the largest literal in the
   * block.
   */
  public static final int stringId2131887053 = 2131887053;
  
  /**
   * From here to the end of the literal block, rows go back to eight fields. Each row still rises,
   * for example from 2131886095 up to 2131886955 in this row.
   */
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
  
  /**
   * This is the last literal field. Any field added after it reads the generated R class and no
   * longer uses a literal.
   */
  public static final int stringId2131886976 = 2131886976;

    /**
     * From here on, every field takes its value from the same-named entry of R.string. R resolves
     * to com.midabex.homebuh.R because the file has no imports and sits in that package. If any
     * named entry is missing from R.string, this class fails to compile. If the R.string entries
     * are constant variables, these fields are constants as well and are inlined into callers.
     * Otherwise they are assigned when StringIds is first initialized.
     */
    public static final int CHART_SUBTITLE = R.string.CHART_SUBTITLE;
    public static final int CHART_TITLE = R.string.CHART_TITLE;
    public static final int HEADER_ACCOUNT = R.string.HEADER_ACCOUNT;
    public static final int HEADER_CATEGORY = R.string.HEADER_CATEGORY;
    public static final int HEADER_QUANTITY = R.string.HEADER_QUANTITY;
    public static final int HEADER_SUBCATEGORY = R.string.HEADER_SUBCATEGORY;
    public static final int HEADER_UNIT = R.string.HEADER_UNIT;
    public static final int LABEL_COUNT_UNIT = R.string.LABEL_COUNT_UNIT;
    public static final int LABEL_CREDITORS = R.string.LABEL_CREDITORS;
    public static final int LABEL_CREDITORS_BACK = R.string.LABEL_CREDITORS_BACK;
    public static final int LABEL_DEBTORS = R.string.LABEL_DEBTORS;
    public static final int LABEL_DEBTORS_BACK = R.string.LABEL_DEBTORS_BACK;
    public static final int LABEL_EXPENSES = R.string.LABEL_EXPENSES;
    public static final int LABEL_INCOMES = R.string.LABEL_INCOMES;
    public static final int MSG_PROGRESS = R.string.MSG_PROGRESS;
    public static final int REPORT_TITLE = R.string.REPORT_TITLE;
    public static final int TITLE_BALANCE = R.string.TITLE_BALANCE;
    public static final int TITLE_EXPENSES = R.string.TITLE_EXPENSES;
    public static final int TITLE_INCOMES = R.string.TITLE_INCOMES;
    /**
     * The R-backed names are ordered by case-sensitive character codes, not by dictionary order.
     * Uppercase letters (A to Z, 65 to 90) sort before lowercase ones (a to z, 97 to 122). That is
     * why every upper-case name from CHART_SUBTITLE to TITLE_INCOMES precedes aboutTitle.
     */
    public static final int aboutTitle = R.string.aboutTitle;
    public static final int accountColumnTitle = R.string.accountColumnTitle;
    public static final int accountDetailReportTitle = R.string.accountDetailReportTitle;
    public static final int accountEditorTitle = R.string.accountEditorTitle;
    public static final int accountExists = R.string.accountExists;
    public static final int accountGroupTab = R.string.accountGroupTab;
    public static final int accountHistoryTab = R.string.accountHistoryTab;
    public static final int accountIncomeLabel = R.string.accountIncomeLabel;
    public static final int accountListTab = R.string.accountListTab;
    public static final int accountOrderAlternative = R.string.accountOrderAlternative;
    public static final int accountOrderByDate = R.string.accountOrderByDate;
    public static final int accountPickerNotFound = R.string.accountPickerNotFound;
    public static final int accountPickerUnavailable = R.string.accountPickerUnavailable;
    public static final int accountReportTitle = R.string.accountReportTitle;
    public static final int accountSheetTitle = R.string.accountSheetTitle;
    public static final int accountSummaryReportTitle = R.string.accountSummaryReportTitle;
    public static final int accountsCountLabel = R.string.accountsCountLabel;
    public static final int accountsPermissionRationale = R.string.accountsPermissionRationale;
    public static final int accountsTitle = R.string.accountsTitle;
    public static final int activationFailedMessage = R.string.activationFailedMessage;
    public static final int activationSuccessMessage = R.string.activationSuccessMessage;
    /**
     * Under the same ordering, a name sorts before any longer name it prefixes, so add precedes
     * addExchange. An underscore (95) sorts after every uppercase letter. That places add_unit
     * after addUserMenu: the names first differ at '_' versus 'U' (85).
     */
    public static final int add = R.string.add;
    public static final int addExchange = R.string.addExchange;
    public static final int addLabel = R.string.addLabel;
    public static final int addTitle = R.string.addTitle;
    public static final int addUserMenu = R.string.addUserMenu;
    public static final int add_unit = R.string.add_unit;
    public static final int alternateVersionLabel = R.string.alternateVersionLabel;
    public static final int amountRequired = R.string.amountRequired;
    public static final int androidActivationDeniedMessage = R.string.androidActivationDeniedMessage;
    public static final int annuity = R.string.annuity;
    public static final int annuityLabel = R.string.annuityLabel;
    public static final int appName = R.string.appName;
    public static final int backupNotificationText = R.string.backupNotificationText;
    public static final int backup_notification_title = R.string.backup_notification_title;
    public static final int balanceReport = R.string.balanceReport;
    public static final int bankLabel = R.string.bankLabel;
    public static final int bankNotDefined = R.string.bankNotDefined;
    public static final int basicPanelLabel = R.string.basicPanelLabel;
    /**
     * btnOk, buttonOk, okButton, ok, okLabel, dialogOk, dialog_ok, budgetOk, stringOk and
     * stringIdOk are separate fields, each reading its own R.string entry. Changing or removing
     * one of those entries affects only the callers of the matching field, and the others keep
     * their ids.
     */
    public static final int btnOk = R.string.btnOk;
    public static final int budgetCancel = R.string.budgetCancel;
    public static final int budgetCopyTitle = R.string.budgetCopyTitle;
    public static final int budgetCreate = R.string.budgetCreate;
    public static final int budgetCreateCategoryPrompt = R.string.budgetCreateCategoryPrompt;
    public static final int budgetCreateSubcategoryPrompt = R.string.budgetCreateSubcategoryPrompt;
    public static final int budgetDeleteMenu = R.string.budgetDeleteMenu;
    public static final int budgetExists = R.string.budgetExists;
    public static final int budgetExpenseEditorTitle = R.string.budgetExpenseEditorTitle;
    public static final int budgetExpensesTitle = R.string.budgetExpensesTitle;
    public static final int budgetIncomeEditorTitle = R.string.budgetIncomeEditorTitle;
    public static final int budgetIncomeTitle = R.string.budgetIncomeTitle;
    public static final int budgetInvalidInput = R.string.budgetInvalidInput;
    public static final int budgetOk = R.string.budgetOk;
    public static final int buttonCancel = R.string.buttonCancel;
    public static final int buttonNo = R.string.buttonNo;
    public static final int buttonOk = R.string.buttonOk;
    public static final int buttonYes = R.string.buttonYes;
    /**
     * button_items_mode follows buttonYes because '_' (95) outranks 'Y' (89) in the ordering.
     * Snake-case and camel-case spellings of similar names can therefore end up several fields
     * apart.
     */
    public static final int button_items_mode = R.string.button_items_mode;
    public static final int button_single_mode = R.string.button_single_mode;
    public static final int byDateReport = R.string.byDateReport;
    public static final int cancel = R.string.cancel;
    public static final int cancelLabel = R.string.cancelLabel;
    public static final int cardNumberEmpty = R.string.cardNumberEmpty;
    public static final int cardNumberExists = R.string.cardNumberExists;
    public static final int cardNumberMessage = R.string.cardNumberMessage;
    public static final int cardNumberTitle = R.string.cardNumberTitle;
    public static final int cardNumberWrongLength = R.string.cardNumberWrongLength;
    public static final int changeColumn = R.string.changeColumn;
    public static final int clearDbTitle = R.string.clearDbTitle;
    public static final int clearLabel = R.string.clearLabel;
    public static final int closeCreditQuestion = R.string.closeCreditQuestion;
    public static final int closeDebtQuestion = R.string.closeDebtQuestion;
    public static final int confirm = R.string.confirm;
    public static final int confirmButton = R.string.confirmButton;
    public static final int connectionErrorMessage = R.string.connectionErrorMessage;
    public static final int copyDebtsMessage = R.string.copyDebtsMessage;
    public static final int countLabel = R.string.countLabel;
    public static final int count_label = R.string.count_label;
    public static final int createCategoryQuestion = R.string.createCategoryQuestion;
    public static final int createSubcategoryQuestion = R.string.createSubcategoryQuestion;
    public static final int credit_label = R.string.credit_label;
    public static final int creditorRepayments = R.string.creditorRepayments;
    public static final int creditorTitle = R.string.creditorTitle;
    public static final int creditorsBackLabel = R.string.creditorsBackLabel;
    public static final int creditorsTab = R.string.creditorsTab;
    public static final int creditorsTitle = R.string.creditorsTitle;
    public static final int creditors_title = R.string.creditors_title;
    public static final int currency = R.string.currency;
    public static final int currencyEditorTitle = R.string.currencyEditorTitle;
    public static final int currencyListTab = R.string.currencyListTab;
    public static final int currencyRateTab = R.string.currencyRateTab;
    public static final int currencyTitle = R.string.currencyTitle;
    public static final int dailyActivationLimitMessage = R.string.dailyActivationLimitMessage;
    public static final int dateColumn = R.string.dateColumn;
    public static final int dateColumnTitle = R.string.dateColumnTitle;
    /**
     * date_column is kept apart from dateColumn and dateColumnTitle by the same character
     * ordering. It is a distinct field tied to its own resource name, not an alias of either.
     */
    public static final int date_column = R.string.date_column;
    public static final int date_format_error = R.string.date_format_error;
    public static final int debit_label = R.string.debit_label;
    public static final int debtBackTitle = R.string.debtBackTitle;
    public static final int debtStatusClosed = R.string.debtStatusClosed;
    public static final int debtStatusLabel = R.string.debtStatusLabel;
    public static final int debtStatusOpen = R.string.debtStatusOpen;
    public static final int debtorAccountLabel = R.string.debtorAccountLabel;
    public static final int debtorName = R.string.debtorName;
    public static final int debtorPercentLabel = R.string.debtorPercentLabel;
    public static final int debtorRepayments = R.string.debtorRepayments;
    public static final int debtorSaveAndAdd = R.string.debtorSaveAndAdd;
    public static final int debtorTitle = R.string.debtorTitle;
    public static final int debtorsTab = R.string.debtorsTab;
    public static final int debtorsTitle = R.string.debtorsTitle;
    public static final int debtors_title = R.string.debtors_title;
    public static final int debtsTitle = R.string.debtsTitle;
    public static final int defaultCurrency = R.string.defaultCurrency;
    public static final int defaultCurrencyListId = R.string.defaultCurrencyListId;
    public static final int delete = R.string.delete;
    public static final int deleteAccountMessage = R.string.deleteAccountMessage;
    public static final int deleteAllReports = R.string.deleteAllReports;
    public static final int deleteAllReportsConfirm = R.string.deleteAllReportsConfirm;
    public static final int deleteCardMessage = R.string.deleteCardMessage;
    public static final int deleteCardTitle = R.string.deleteCardTitle;
    public static final int deleteConfirm = R.string.deleteConfirm;
    public static final int deleteLabel = R.string.deleteLabel;
    public static final int deleteMenuLabel = R.string.deleteMenuLabel;
    public static final int deleteMenuTitle = R.string.deleteMenuTitle;
    public static final int deleteReport = R.string.deleteReport;
    public static final int deleteTitle = R.string.deleteTitle;
    public static final int deleteUserConfirmFormat = R.string.deleteUserConfirmFormat;
    public static final int deleteUserMenu = R.string.deleteUserMenu;
    public static final int deleteWarningMessage = R.string.deleteWarningMessage;
    public static final int delete_from_archive = R.string.delete_from_archive;
    public static final int delete_query = R.string.delete_query;
    public static final int demoLimitReached = R.string.demoLimitReached;
    public static final int dialogButtonText = R.string.dialogButtonText;
    public static final int dialogCancel = R.string.dialogCancel;
    public static final int dialogConfirm = R.string.dialogConfirm;
    public static final int dialogOk = R.string.dialogOk;
    public static final int dialog_close = R.string.dialog_close;
    public static final int dialog_ok = R.string.dialog_ok;
    public static final int digitsOptionOne = R.string.digitsOptionOne;
    public static final int digitsOptionZero = R.string.digitsOptionZero;
    public static final int disablePin = R.string.disablePin;
    public static final int drawerClose = R.string.drawerClose;
    public static final int drawerOpen = R.string.drawerOpen;
    public static final int dropboxAppKey = R.string.dropboxAppKey;
    public static final int dropboxNotConfigured = R.string.dropboxNotConfigured;
    public static final int duplicate = R.string.duplicate;
    public static final int duplicateLabel = R.string.duplicateLabel;
    public static final int duplicateTitle = R.string.duplicateTitle;
    public static final int edit = R.string.edit;
    public static final int editLabel = R.string.editLabel;
    public static final int editTitle = R.string.editTitle;
    public static final int editUserMenu = R.string.editUserMenu;
    public static final int editionName = R.string.editionName;
    public static final int emptyAccountName = R.string.emptyAccountName;
    public static final int emptyBudget = R.string.emptyBudget;
    public static final int emptyBudgetAddHint = R.string.emptyBudgetAddHint;
    public static final int emptyEmailMessage = R.string.emptyEmailMessage;
    public static final int emptyFiltered = R.string.emptyFiltered;
    public static final int emptyFilteredWithAdd = R.string.emptyFilteredWithAdd;
    public static final int emptyKeyMessage = R.string.emptyKeyMessage;
    public static final int emptyList = R.string.emptyList;
    public static final int emptyListMessage = R.string.emptyListMessage;
    public static final int emptyMessage = R.string.emptyMessage;
    public static final int emptyNameMessage = R.string.emptyNameMessage;
    public static final int emptyOfflineKeyMessage = R.string.emptyOfflineKeyMessage;
    public static final int emptyTransfers = R.string.emptyTransfers;
    public static final int emptyWithAdd = R.string.emptyWithAdd;
    public static final int empty_list = R.string.empty_list;
    public static final int enablePin = R.string.enablePin;
    public static final int enterPasswordFor = R.string.enterPasswordFor;
    public static final int enterPasswordPromptFormat = R.string.enterPasswordPromptFormat;
    public static final int enter_user_password = R.string.enter_user_password;
    public static final int errorDateFormat = R.string.errorDateFormat;
    public static final int errorFillRequired = R.string.errorFillRequired;
    public static final int errorZeroMoney = R.string.errorZeroMoney;
    public static final int errorZeroQuantity = R.string.errorZeroQuantity;
    public static final int errorZeroRate = R.string.errorZeroRate;
    public static final int exchangeTab = R.string.exchangeTab;
    public static final int expenseIncomeReport = R.string.expenseIncomeReport;
    public static final int expensesLabel = R.string.expensesLabel;
    public static final int expensesTitle = R.string.expensesTitle;
    public static final int expenses_label = R.string.expenses_label;
    public static final int expenses_title = R.string.expenses_title;
    public static final int expiredHeader = R.string.expiredHeader;
    public static final int expiredMessage = R.string.expiredMessage;
    public static final int expiredTitle = R.string.expiredTitle;
    public static final int extraAction = R.string.extraAction;
    public static final int fab_tip_first = R.string.fab_tip_first;
    /**
     * The fab_tip_* names sort alphabetically by their word suffix, not in the sequence their
     * words describe. So fab_tip_format and fab_tip_fourth come between fab_tip_first and
     * fab_tip_second.
     */
    public static final int fab_tip_format = R.string.fab_tip_format;
    public static final int fab_tip_fourth = R.string.fab_tip_fourth;
    public static final int fab_tip_second = R.string.fab_tip_second;
    public static final int fab_tip_third = R.string.fab_tip_third;
    public static final int feedbackBody = R.string.feedbackBody;
    public static final int feedbackChooserTitle = R.string.feedbackChooserTitle;
    public static final int feedbackSubject = R.string.feedbackSubject;
    public static final int filter = R.string.filter;
    public static final int filterTitle = R.string.filterTitle;
    public static final int footer_count_label = R.string.footer_count_label;
    public static final int footer_sum_label = R.string.footer_sum_label;
    public static final int groupByDateFirstItem = R.string.groupByDateFirstItem;
    public static final int groupByDateSecondItem = R.string.groupByDateSecondItem;
    public static final int groupByDateThirdItem = R.string.groupByDateThirdItem;
    public static final int hideAccountOption = R.string.hideAccountOption;
    public static final int hideOrDelete = R.string.hideOrDelete;
    public static final int incomeAccountCaption = R.string.incomeAccountCaption;
    public static final int incomeMultiplyText = R.string.incomeMultiplyText;
    public static final int incomesLabel = R.string.incomesLabel;
    public static final int incomesTitle = R.string.incomesTitle;
    public static final int incomes_label = R.string.incomes_label;
    public static final int incomes_title = R.string.incomes_title;
    public static final int invalidDateMessage = R.string.invalidDateMessage;
    public static final int invalidInput = R.string.invalidInput;
    public static final int invalidInputError = R.string.invalidInputError;
    public static final int invalidInputMessage = R.string.invalidInputMessage;
    public static final int invalidOfflineKeyMessage = R.string.invalidOfflineKeyMessage;
    public static final int invalidStartBalance = R.string.invalidStartBalance;
    public static final int itemEdit = R.string.itemEdit;
    public static final int keyExpiredMessage = R.string.keyExpiredMessage;
    public static final int labelMultiplied = R.string.labelMultiplied;
    public static final int labelNotMultiplied = R.string.labelNotMultiplied;
    public static final int label_3month = R.string.label_3month;
    public static final int label_count = R.string.label_count;
    public static final int label_custom_period = R.string.label_custom_period;
    public static final int label_custom_period2 = R.string.label_custom_period2;
    public static final int label_day = R.string.label_day;
    public static final int label_days = R.string.label_days;
    public static final int label_months = R.string.label_months;
    public static final int label_no_plans = R.string.label_no_plans;
    public static final int label_sum = R.string.label_sum;
    public static final int label_week = R.string.label_week;
    public static final int label_year = R.string.label_year;
    public static final int languageLabel = R.string.languageLabel;
    public static final int leftAction = R.string.leftAction;
    public static final int licenseExpiresSoon = R.string.licenseExpiresSoon;
    public static final int licensePageUrl = R.string.licensePageUrl;
    public static final int licensedText = R.string.licensedText;
    public static final int licensedUntilFormat = R.string.licensedUntilFormat;
    public static final int limitMessage = R.string.limitMessage;
    public static final int linkDropbox = R.string.linkDropbox;
    public static final int linkGoogleDrive = R.string.linkGoogleDrive;
    public static final int listModeFull = R.string.listModeFull;
    public static final int listModeShort = R.string.listModeShort;
    public static final int loading = R.string.loading;
    public static final int loading_data = R.string.loading_data;
    public static final int manyCurrenciesWarning = R.string.manyCurrenciesWarning;
    public static final int menuAccountOrder = R.string.menuAccountOrder;
    public static final int menuAdd = R.string.menuAdd;
    public static final int menuAddAccount = R.string.menuAddAccount;
    public static final int menuCopyBudget = R.string.menuCopyBudget;
    public static final int menuDelete = R.string.menuDelete;
    public static final int menuDeleteAccount = R.string.menuDeleteAccount;
    public static final int menuDuplicate = R.string.menuDuplicate;
    public static final int menuEdit = R.string.menuEdit;
    public static final int menuEditAccount = R.string.menuEditAccount;
    public static final int menuFilter = R.string.menuFilter;
    public static final int menuHideAccount = R.string.menuHideAccount;
    public static final int menuHideHiddenAccounts = R.string.menuHideHiddenAccounts;
    public static final int menuInsert = R.string.menuInsert;
    public static final int menuListMode = R.string.menuListMode;
    public static final int menuShowAccount = R.string.menuShowAccount;
    public static final int menuShowHiddenAccounts = R.string.menuShowHiddenAccounts;
    public static final int menuShowReceipt = R.string.menuShowReceipt;
    public static final int menu_activate = R.string.menu_activate;
    public static final int menu_activate_plan = R.string.menu_activate_plan;
    public static final int menu_add = R.string.menu_add;
    public static final int menu_delete = R.string.menu_delete;
    public static final int menu_duplicate = R.string.menu_duplicate;
    public static final int menu_edit = R.string.menu_edit;
    public static final int menu_filter = R.string.menu_filter;
    public static final int menuitemDelete = R.string.menuitemDelete;
    public static final int monthlyActivationLimitMessage = R.string.monthlyActivationLimitMessage;
    public static final int monthsFew = R.string.monthsFew;
    public static final int monthsMany = R.string.monthsMany;
    public static final int monthsOne = R.string.monthsOne;
    public static final int msgInvalidNumber = R.string.msgInvalidNumber;
    public static final int msgSameCurrency = R.string.msgSameCurrency;
    public static final int msgZeroAmount = R.string.msgZeroAmount;
    public static final int multiplyCheckedLabel = R.string.multiplyCheckedLabel;
    public static final int multiplyIncome = R.string.multiplyIncome;
    public static final int multiplyUncheckedLabel = R.string.multiplyUncheckedLabel;
    public static final int nameExistsMessage = R.string.nameExistsMessage;
    public static final int nameRequiredMessage = R.string.nameRequiredMessage;
    public static final int navAccounts = R.string.navAccounts;
    public static final int navBackup = R.string.navBackup;
    public static final int navCreditors = R.string.navCreditors;
    public static final int navCurrencies = R.string.navCurrencies;
    public static final int navDebtCategories = R.string.navDebtCategories;
    public static final int navDebtors = R.string.navDebtors;
    public static final int navExpenseBudget = R.string.navExpenseBudget;
    public static final int navExpenseCategories = R.string.navExpenseCategories;
    public static final int navExpenses = R.string.navExpenses;
    public static final int navIncomeBudget = R.string.navIncomeBudget;
    public static final int navIncomeCategories = R.string.navIncomeCategories;
    public static final int navIncomes = R.string.navIncomes;
    public static final int navPlannedExpenses = R.string.navPlannedExpenses;
    public static final int navPlannedIncomes = R.string.navPlannedIncomes;
    public static final int navReceipts = R.string.navReceipts;
    public static final int navReports = R.string.navReports;
    public static final int navSettings = R.string.navSettings;
    public static final int navSmsLog = R.string.navSmsLog;
    public static final int navSync = R.string.navSync;
    public static final int navUnits = R.string.navUnits;
    public static final int navUsers = R.string.navUsers;
    public static final int negativeButtonText = R.string.negativeButtonText;
    public static final int neutralButtonLabel = R.string.neutralButtonLabel;
    public static final int neutralButtonText = R.string.neutralButtonText;
    public static final int newCreditorCategoryQuestion = R.string.newCreditorCategoryQuestion;
    public static final int newDebtorCategoryQuestion = R.string.newDebtorCategoryQuestion;
    public static final int no = R.string.no;
    public static final int noAccounts = R.string.noAccounts;
    public static final int noDaysSelected = R.string.noDaysSelected;
    public static final int noExchanges = R.string.noExchanges;
    public static final int noLabel = R.string.noLabel;
    public static final int noReports = R.string.noReports;
    public static final int noUnit = R.string.noUnit;
    public static final int noUsersMessage = R.string.noUsersMessage;
    public static final int no_units = R.string.no_units;
    public static final int offlineDeviceIdText = R.string.offlineDeviceIdText;
    /**
     * ok, okButton and okLabel are placed by plain character order: "ok" is a prefix of the other
     * two, and 'B' (66) precedes 'L' (76).
     */
    public static final int ok = R.string.ok;
    public static final int okButton = R.string.okButton;
    public static final int okLabel = R.string.okLabel;
    public static final int paid_label = R.string.paid_label;
    public static final int passwordDialogTitle = R.string.passwordDialogTitle;
    public static final int passwordHintEmpty = R.string.passwordHintEmpty;
    public static final int passwordHintSet = R.string.passwordHintSet;
    public static final int passwordHintTitle = R.string.passwordHintTitle;
    public static final int passwordMismatchMessage = R.string.passwordMismatchMessage;
    public static final int passwordRemindTitle = R.string.passwordRemindTitle;
    public static final int passwordTitle = R.string.passwordTitle;
    public static final int password_title = R.string.password_title;
    public static final int paymentErrorMessage = R.string.paymentErrorMessage;
    public static final int perMonth = R.string.perMonth;
    public static final int periodCustom = R.string.periodCustom;
    public static final int periodDaily = R.string.periodDaily;
    public static final int periodLabel = R.string.periodLabel;
    public static final int periodMonthly = R.string.periodMonthly;
    public static final int periodOnce = R.string.periodOnce;
    public static final int periodQuarterly = R.string.periodQuarterly;
    public static final int periodWeekly = R.string.periodWeekly;
    public static final int periodYearly = R.string.periodYearly;
    public static final int period_all = R.string.period_all;
    public static final int period_custom = R.string.period_custom;
    public static final int period_daily = R.string.period_daily;
    public static final int period_days_format = R.string.period_days_format;
    public static final int period_every = R.string.period_every;
    public static final int period_month = R.string.period_month;
    public static final int period_monthly = R.string.period_monthly;
    public static final int period_once = R.string.period_once;
    public static final int period_quarterly = R.string.period_quarterly;
    public static final int period_today = R.string.period_today;
    public static final int period_week = R.string.period_week;
    public static final int period_weekly = R.string.period_weekly;
    public static final int period_yearly = R.string.period_yearly;
    public static final int phoneStatePermissionMessage = R.string.phoneStatePermissionMessage;
    public static final int planExpensesTitle = R.string.planExpensesTitle;
    public static final int planIncomesTitle = R.string.planIncomesTitle;
    public static final int plan_expenses_message = R.string.plan_expenses_message;
    public static final int plan_incomes_message = R.string.plan_incomes_message;
    public static final int plan_title = R.string.plan_title;
    public static final int pleaseWait = R.string.pleaseWait;
    public static final int please_wait = R.string.please_wait;
    public static final int positionsLabel = R.string.positionsLabel;
    public static final int positiveButtonText = R.string.positiveButtonText;
    public static final int premiumActiveText = R.string.premiumActiveText;
    public static final int premiumPricesAltUrl = R.string.premiumPricesAltUrl;
    public static final int premiumPricesUrl = R.string.premiumPricesUrl;
    public static final int premiumSlide1Text = R.string.premiumSlide1Text;
    public static final int premiumSlide2Text = R.string.premiumSlide2Text;
    public static final int premiumSlide3Text = R.string.premiumSlide3Text;
    public static final int premiumSlide4Text = R.string.premiumSlide4Text;
    public static final int premiumSlideRussiaText = R.string.premiumSlideRussiaText;
    public static final int privacyPolicyUrl = R.string.privacyPolicyUrl;
    public static final int progressDialogButton = R.string.progressDialogButton;
    public static final int progressMessage = R.string.progressMessage;
    public static final int promptNewCategory = R.string.promptNewCategory;
    public static final int promptNewSubcategory = R.string.promptNewSubcategory;
    public static final int qrScanTitle = R.string.qrScanTitle;
    public static final int qr_reader_message = R.string.qr_reader_message;
    public static final int questionAnswerRequiredMessage = R.string.questionAnswerRequiredMessage;
    public static final int rateColumn = R.string.rateColumn;
    public static final int rateInfoPrefix = R.string.rateInfoPrefix;
    public static final int rateMessage = R.string.rateMessage;
    public static final int rateReport = R.string.rateReport;
    public static final int rateReportHint = R.string.rateReportHint;
    public static final int rateReportLabel = R.string.rateReportLabel;
    public static final int rateReportTitle = R.string.rateReportTitle;
    public static final int rateRequired = R.string.rateRequired;
    public static final int rateTableTitle = R.string.rateTableTitle;
    public static final int receipt_confirm_button = R.string.receipt_confirm_button;
    public static final int receipt_confirm_message = R.string.receipt_confirm_message;
    public static final int receipts = R.string.receipts;
    public static final int recordCount = R.string.recordCount;
    public static final int recoveredPasswordPrefix = R.string.recoveredPasswordPrefix;
    public static final int remaining_label = R.string.remaining_label;
    public static final int remindDialogTitle = R.string.remindDialogTitle;
    public static final int remind_password_title = R.string.remind_password_title;
    public static final int rep_cur_default = R.string.rep_cur_default;
    public static final int rep_cur_other = R.string.rep_cur_other;
    public static final int rep_filter_title = R.string.rep_filter_title;
    public static final int reportByDateTitle = R.string.reportByDateTitle;
    public static final int reportSubtitle = R.string.reportSubtitle;
    public static final int reportTitle = R.string.reportTitle;
    public static final int report_caption = R.string.report_caption;
    public static final int report_title = R.string.report_title;
    public static final int reports = R.string.reports;
    public static final int restReportTitle = R.string.restReportTitle;
    public static final int rest_label = R.string.rest_label;
    public static final int rightAction = R.string.rightAction;
    public static final int sameAccountsMessage = R.string.sameAccountsMessage;
    public static final int scientificPanelLabel = R.string.scientificPanelLabel;
    public static final int selected = R.string.selected;
    public static final int settingsTitle = R.string.settingsTitle;
    public static final int show_credit_cycle = R.string.show_credit_cycle;
    public static final int show_debt_cycle = R.string.show_debt_cycle;
    public static final int sliderTitle = R.string.sliderTitle;
    public static final int smbAddressNotSet = R.string.smbAddressNotSet;
    public static final int smbCheckFailed = R.string.smbCheckFailed;
    public static final int smbCheckSucceeded = R.string.smbCheckSucceeded;
    public static final int smbDomainNotSet = R.string.smbDomainNotSet;
    public static final int smbInvalidAddress = R.string.smbInvalidAddress;
    public static final int smbNotConfigured = R.string.smbNotConfigured;
    /**
     * There are ten smsStatus fields, sorted as text rather than by number. smsStatus10 therefore
     * sits between smsStatus1 and smsStatus2, because '0' (48) sorts before the end-of-name
     * comparison moves on to '2'. Each field reads its own R.string entry, and callers pick one by
     * name, not by computing a suffix.
     */
    public static final int smsStatus0 = R.string.smsStatus0;
    public static final int smsStatus1 = R.string.smsStatus1;
    public static final int smsStatus10 = R.string.smsStatus10;
    public static final int smsStatus2 = R.string.smsStatus2;
    public static final int smsStatus3 = R.string.smsStatus3;
    public static final int smsStatus4 = R.string.smsStatus4;
    public static final int smsStatus5 = R.string.smsStatus5;
    public static final int smsStatus6 = R.string.smsStatus6;
    public static final int smsStatus7 = R.string.smsStatus7;
    public static final int smsStatus9 = R.string.smsStatus9;
    public static final int smsTextFormat = R.string.smsTextFormat;
    public static final int smsTextLabel = R.string.smsTextLabel;
    public static final int snackbar_link_hint = R.string.snackbar_link_hint;
    public static final int snackbar_title = R.string.snackbar_title;
    public static final int storeAboutText = R.string.storeAboutText;
    public static final int storeEditionName = R.string.storeEditionName;
    public static final int stringAdd = R.string.stringAdd;
    public static final int stringCancel = R.string.stringCancel;
    public static final int stringCategoryExpenses = R.string.stringCategoryExpenses;
    public static final int stringCategoryIncomes = R.string.stringCategoryIncomes;
    public static final int stringCreditors = R.string.stringCreditors;
    public static final int stringDebtors = R.string.stringDebtors;
    public static final int stringDelete = R.string.stringDelete;
    public static final int stringDuplicate = R.string.stringDuplicate;
    public static final int stringEdit = R.string.stringEdit;
    public static final int stringEmptyList = R.string.stringEmptyList;
    public static final int stringHideCategoryCheckbox = R.string.stringHideCategoryCheckbox;
    public static final int stringHideCategoryTitle = R.string.stringHideCategoryTitle;
    public static final int stringHideDebtCheckbox = R.string.stringHideDebtCheckbox;
    public static final int stringHideDebtTitle = R.string.stringHideDebtTitle;
    public static final int stringHideSubcategoryCheckbox = R.string.stringHideSubcategoryCheckbox;
    public static final int stringHideSubcategoryTitle = R.string.stringHideSubcategoryTitle;
    /**
     * These fields share the stringId prefix with the literal block but read named R.string
     * entries. For example, stringIdOk has no relation to any stringIdNNNN field. Only the
     * literal-block fields hold the number written in their names.
     */
    public static final int stringIdAllFilesAccess = R.string.stringIdAllFilesAccess;
    public static final int stringIdCancel = R.string.stringIdCancel;
    public static final int stringIdEnterPassword = R.string.stringIdEnterPassword;
    public static final int stringIdHintLabel = R.string.stringIdHintLabel;
    public static final int stringIdLogin = R.string.stringIdLogin;
    public static final int stringIdNoHintMessage = R.string.stringIdNoHintMessage;
    public static final int stringIdNoHintSet = R.string.stringIdNoHintSet;
    public static final int stringIdNoUsers = R.string.stringIdNoUsers;
    public static final int stringIdOk = R.string.stringIdOk;
    public static final int stringIdPinHint = R.string.stringIdPinHint;
    public static final int stringIdWrongPassword = R.string.stringIdWrongPassword;
    public static final int stringOk = R.string.stringOk;
    public static final int stringOpen = R.string.stringOpen;
    public static final int stringSubCategoryExpenses = R.string.stringSubCategoryExpenses;
    public static final int stringSubCategoryIncomes = R.string.stringSubCategoryIncomes;
    public static final int stringTotal = R.string.stringTotal;
    public static final int stringTotalSum = R.string.stringTotalSum;
    public static final int subscriptionExpiresLabel = R.string.subscriptionExpiresLabel;
    public static final int sumLabel = R.string.sumLabel;
    public static final int syncFolderNotWritable = R.string.syncFolderNotWritable;
    public static final int syncLocalCopyMissing = R.string.syncLocalCopyMissing;
    public static final int syncPreparingDrive = R.string.syncPreparingDrive;
    public static final int syncPreparingDropbox = R.string.syncPreparingDropbox;
    public static final int syncRemoteCopyMissing = R.string.syncRemoteCopyMissing;
    public static final int syncReset = R.string.syncReset;
    public static final int syncRestored = R.string.syncRestored;
    public static final int syncStatusDrive = R.string.syncStatusDrive;
    public static final int syncStatusDropbox = R.string.syncStatusDropbox;
    public static final int syncStatusLocal = R.string.syncStatusLocal;
    public static final int syncStatusSmb = R.string.syncStatusSmb;
    public static final int syncTitle = R.string.syncTitle;
    public static final int tickerLabel = R.string.tickerLabel;
    public static final int titleExchange = R.string.titleExchange;
    public static final int titleExpense = R.string.titleExpense;
    public static final int titleIncome = R.string.titleIncome;
    public static final int title_plan_expenses = R.string.title_plan_expenses;
    public static final int title_plan_incomes = R.string.title_plan_incomes;
    public static final int totalActivationLimitMessage = R.string.totalActivationLimitMessage;
    /**
     * totalLabel, total_label and totals are three independent fields. A caller that switches
     * between them gets a different resource id even if the displayed text matches.
     */
    public static final int totalLabel = R.string.totalLabel;
    public static final int total_label = R.string.total_label;
    public static final int totals = R.string.totals;
    public static final int transferEditorTitle = R.string.transferEditorTitle;
    public static final int trialDaysFormat = R.string.trialDaysFormat;
    public static final int trialDaysLeftFormat = R.string.trialDaysLeftFormat;
    public static final int trialExpiresFormat = R.string.trialExpiresFormat;
    public static final int trialHeader = R.string.trialHeader;
    public static final int trialMessage = R.string.trialMessage;
    public static final int trialMode = R.string.trialMode;
    public static final int trialTitle = R.string.trialTitle;
    public static final int unlinkDropbox = R.string.unlinkDropbox;
    public static final int unlinkGoogleDrive = R.string.unlinkGoogleDrive;
    public static final int userAgreementUrl = R.string.userAgreementUrl;
    public static final int userEditorTitle = R.string.userEditorTitle;
    public static final int user_all = R.string.user_all;
    public static final int user_current = R.string.user_current;
    public static final int usersListTitle = R.string.usersListTitle;
    public static final int versionLabel = R.string.versionLabel;
    public static final int viewReport = R.string.viewReport;
    public static final int websiteUrl = R.string.websiteUrl;
    public static final int widgetErrorText = R.string.widgetErrorText;
    public static final int widgetErrorTitle = R.string.widgetErrorTitle;
    public static final int withPercent = R.string.withPercent;
    public static final int withoutPercent = R.string.withoutPercent;
    public static final int withoutSubcategory = R.string.withoutSubcategory;
    public static final int wizardNoUserText = R.string.wizardNoUserText;
    public static final int wizardStepFormat = R.string.wizardStepFormat;
    public static final int wizardUserFoundFormat = R.string.wizardUserFoundFormat;
    public static final int wrongAnswer = R.string.wrongAnswer;
    public static final int wrongPassword = R.string.wrongPassword;
    public static final int wrongPasswordMessage = R.string.wrongPasswordMessage;
    public static final int wrongRemindAnswer = R.string.wrongRemindAnswer;
    public static final int wrongRemindAnswerMessage = R.string.wrongRemindAnswerMessage;
    public static final int wrong_answer = R.string.wrong_answer;
    public static final int wrong_password = R.string.wrong_password;
    public static final int yearsFew = R.string.yearsFew;
    public static final int yearsMany = R.string.yearsMany;
    public static final int yearsOne = R.string.yearsOne;
    public static final int yes = R.string.yes;
    public static final int yourPassword = R.string.yourPassword;
    public static final int yourPasswordIs = R.string.yourPasswordIs;
    public static final int your_password = R.string.your_password;
    public static final int zeroAmountMessage = R.string.zeroAmountMessage;
    public static final int zeroMoneyError = R.string.zeroMoneyError;
    public static final int zeroQuantity = R.string.zeroQuantity;
    public static final int zeroRateError = R.string.zeroRateError;
    /**
     * zeroSum is the last field in the sorted run. Everything above it follows the case-sensitive
     * order described earlier.
     */
    public static final int zeroSum = R.string.zeroSum;
    /**
     * From paymentSchedule to the end of the class, fields do not follow the sorted order:
     * payTable* and restore* come after zeroSum. Order has no effect on values, but it means a
     * name search is more reliable than an ordered scan when looking for a field.
     */
    public static final int paymentSchedule = R.string.paymentSchedule;
    public static final int payTableDateTitle = R.string.payTableDateTitle;
    public static final int payTablePaymentTitle = R.string.payTablePaymentTitle;
    public static final int payTableInterestTitle = R.string.payTableInterestTitle;
    public static final int payTableRestTitle = R.string.payTableRestTitle;
    public static final int restoreConfirm = R.string.restoreConfirm;
    public static final int restoreFailed = R.string.restoreFailed;
    public static final int restore = R.string.restore;
    /**
     * operationExpense and operationExpenseReturn, like operationIncome and operationIncomeReturn
     * further down, are independent fields. Each pair has backupFailed between its two halves only
     * because of where the fields were placed in this unsorted tail.
     */
    public static final int operationExpense = R.string.operationExpense;
    public static final int operationExpenseReturn = R.string.operationExpenseReturn;
    public static final int backupFailed = R.string.backupFailed;
    public static final int operationIncome = R.string.operationIncome;
    public static final int operationIncomeReturn = R.string.operationIncomeReturn;
    /**
     * closeCreditorQuestion and closeDebtorQuestion are distinct from closeCreditQuestion and
     * closeDebtQuestion in the sorted run. All four read different R.string entries, so using one
     * in place of another changes which resource the caller receives.
     */
    public static final int closeCreditorQuestion = R.string.closeCreditorQuestion;
    public static final int closeDebtorQuestion = R.string.closeDebtorQuestion;
}
