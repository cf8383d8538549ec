package com.midabex.homebuh;

/**
 * Holds int constants whose names repeat their own values. Each is a compile-time constant, so the
 * compiler copies the number into every class that reads it. A changed value only reaches a
 * dependent class when that class is recompiled too. The class declares no constructor, so Java
 * supplies a public no-argument one, but it has no instance state.
 */
public final class ResourceIds {

    /**
     * This is the smallest value here, 2131361796. The declarations run in strictly ascending
     * order from this line to the last, and no value appears twice. Because each value is a
     * compile-time constant, it can be used as a case label in a switch. Two equal values in one
     * switch would fail to compile, which cannot happen with the distinct values in this list.
     */
    public static final int resourceId2131361796 = 2131361796;
    /**
     * Each name is built from the literal it holds, so the name and the value must be edited
     * together. If only the initializer changes, the name reports a number the field no longer
     * contains, and every reader that trusts the name gets the wrong one.
     */
    public static final int resourceId2131361797 = 2131361797;
    /**
     * The sequence is not contiguous: 2131361797 is followed by 2131361801. Missing numbers are
     * simply absent, so code cannot step from one constant to the next by adding 1.
     */
    public static final int resourceId2131361801 = 2131361801;
    public static final int resourceId2131361802 = 2131361802;
    public static final int resourceId2131361841 = 2131361841;
    public static final int resourceId2131361842 = 2131361842;
    public static final int resourceId2131361843 = 2131361843;
    public static final int resourceId2131361878 = 2131361878;
    public static final int resourceId2131361879 = 2131361879;
    public static final int resourceId2131361880 = 2131361880;
    public static final int resourceId2131361881 = 2131361881;
    public static final int resourceId2131361882 = 2131361882;
    public static final int resourceId2131361883 = 2131361883;
    public static final int resourceId2131361884 = 2131361884;
    public static final int resourceId2131361885 = 2131361885;
    public static final int resourceId2131361886 = 2131361886;
    public static final int resourceId2131361887 = 2131361887;
    public static final int resourceId2131361888 = 2131361888;
    public static final int resourceId2131361889 = 2131361889;
    public static final int resourceId2131361890 = 2131361890;
    public static final int resourceId2131361891 = 2131361891;
    public static final int resourceId2131361892 = 2131361892;
    public static final int resourceId2131361893 = 2131361893;
    public static final int resourceId2131361894 = 2131361894;
    public static final int resourceId2131361896 = 2131361896;
    public static final int resourceId2131361897 = 2131361897;
    public static final int resourceId2131361898 = 2131361898;
    /**
     * Here the gap is wider, from 2131361898 to 2131361919. Any lookup that assumes fixed spacing
     * between entries would go wrong at gaps like this one.
     */
    public static final int resourceId2131361919 = 2131361919;
    public static final int resourceId2131361920 = 2131361920;
    public static final int resourceId2131361921 = 2131361921;
    public static final int resourceId2131361925 = 2131361925;
    public static final int resourceId2131361927 = 2131361927;
    public static final int resourceId2131361928 = 2131361928;
    public static final int resourceId2131361929 = 2131361929;
    public static final int resourceId2131361930 = 2131361930;
    public static final int resourceId2131361931 = 2131361931;
    public static final int resourceId2131361932 = 2131361932;
    public static final int resourceId2131361933 = 2131361933;
    public static final int resourceId2131361934 = 2131361934;
    public static final int resourceId2131361935 = 2131361935;
    public static final int resourceId2131361939 = 2131361939;
    public static final int resourceId2131361947 = 2131361947;
    public static final int resourceId2131361948 = 2131361948;
    public static final int resourceId2131361949 = 2131361949;
    public static final int resourceId2131361965 = 2131361965;
    public static final int resourceId2131361966 = 2131361966;
    public static final int resourceId2131361968 = 2131361968;
    public static final int resourceId2131361969 = 2131361969;
    public static final int resourceId2131361970 = 2131361970;
    public static final int resourceId2131361971 = 2131361971;
    public static final int resourceId2131361972 = 2131361972;
    public static final int resourceId2131361984 = 2131361984;
    public static final int resourceId2131361986 = 2131361986;
    public static final int resourceId2131361987 = 2131361987;
    public static final int resourceId2131361988 = 2131361988;
    public static final int resourceId2131361990 = 2131361990;
    public static final int resourceId2131361991 = 2131361991;
    public static final int resourceId2131361992 = 2131361992;
    public static final int resourceId2131361993 = 2131361993;
    public static final int resourceId2131361994 = 2131361994;
    public static final int resourceId2131361995 = 2131361995;
    public static final int resourceId2131361997 = 2131361997;
    public static final int resourceId2131361998 = 2131361998;
    public static final int resourceId2131361999 = 2131361999;
    /**
     * Crossing from 2131361999 to 2131362000 adds a digit position in the middle of the number but
     * not to its length. Every name and value in the class has the same ten digits, so sorting by
     * name text and sorting by value give the same order.
     */
    public static final int resourceId2131362000 = 2131362000;
    public static final int resourceId2131362001 = 2131362001;
    public static final int resourceId2131362002 = 2131362002;
    public static final int resourceId2131362005 = 2131362005;
    public static final int resourceId2131362008 = 2131362008;
    public static final int resourceId2131362009 = 2131362009;
    public static final int resourceId2131362010 = 2131362010;
    public static final int resourceId2131362011 = 2131362011;
    public static final int resourceId2131362012 = 2131362012;
    public static final int resourceId2131362013 = 2131362013;
    public static final int resourceId2131362021 = 2131362021;
    public static final int resourceId2131362022 = 2131362022;
    public static final int resourceId2131362030 = 2131362030;
    public static final int resourceId2131362038 = 2131362038;
    public static final int resourceId2131362042 = 2131362042;
    public static final int resourceId2131362043 = 2131362043;
    public static final int resourceId2131362045 = 2131362045;
    public static final int resourceId2131362046 = 2131362046;
    public static final int resourceId2131362048 = 2131362048;
    public static final int resourceId2131362050 = 2131362050;
    public static final int resourceId2131362051 = 2131362051;
    public static final int resourceId2131362053 = 2131362053;
    public static final int resourceId2131362057 = 2131362057;
    public static final int resourceId2131362058 = 2131362058;
    public static final int resourceId2131362061 = 2131362061;
    public static final int resourceId2131362062 = 2131362062;
    public static final int resourceId2131362063 = 2131362063;
    public static final int resourceId2131362064 = 2131362064;
    public static final int resourceId2131362065 = 2131362065;
    public static final int resourceId2131362066 = 2131362066;
    public static final int resourceId2131362067 = 2131362067;
    public static final int resourceId2131362068 = 2131362068;
    public static final int resourceId2131362069 = 2131362069;
    public static final int resourceId2131362070 = 2131362070;
    public static final int resourceId2131362071 = 2131362071;
    public static final int resourceId2131362072 = 2131362072;
    public static final int resourceId2131362073 = 2131362073;
    public static final int resourceId2131362076 = 2131362076;
    public static final int resourceId2131362077 = 2131362077;
    public static final int resourceId2131362078 = 2131362078;
    public static final int resourceId2131362079 = 2131362079;
    public static final int resourceId2131362080 = 2131362080;
    public static final int resourceId2131362084 = 2131362084;
    public static final int resourceId2131362087 = 2131362087;
    public static final int resourceId2131362089 = 2131362089;
    public static final int resourceId2131362090 = 2131362090;
    public static final int resourceId2131362091 = 2131362091;
    public static final int resourceId2131362092 = 2131362092;
    public static final int resourceId2131362093 = 2131362093;
    public static final int resourceId2131362094 = 2131362094;
    public static final int resourceId2131362095 = 2131362095;
    public static final int resourceId2131362097 = 2131362097;
    public static final int resourceId2131362098 = 2131362098;
    public static final int resourceId2131362099 = 2131362099;
    public static final int resourceId2131362100 = 2131362100;
    public static final int resourceId2131362101 = 2131362101;
    public static final int resourceId2131362102 = 2131362102;
    public static final int resourceId2131362103 = 2131362103;
    public static final int resourceId2131362104 = 2131362104;
    public static final int resourceId2131362105 = 2131362105;
    public static final int resourceId2131362106 = 2131362106;
    public static final int resourceId2131362111 = 2131362111;
    public static final int resourceId2131362112 = 2131362112;
    public static final int resourceId2131362113 = 2131362113;
    public static final int resourceId2131362115 = 2131362115;
    public static final int resourceId2131362116 = 2131362116;
    public static final int resourceId2131362117 = 2131362117;
    public static final int resourceId2131362124 = 2131362124;
    public static final int resourceId2131362127 = 2131362127;
    public static final int resourceId2131362128 = 2131362128;
    public static final int resourceId2131362129 = 2131362129;
    public static final int resourceId2131362130 = 2131362130;
    public static final int resourceId2131362143 = 2131362143;
    public static final int resourceId2131362149 = 2131362149;
    public static final int resourceId2131362150 = 2131362150;
    public static final int resourceId2131362152 = 2131362152;
    public static final int resourceId2131362163 = 2131362163;
    public static final int resourceId2131362164 = 2131362164;
    public static final int resourceId2131362165 = 2131362165;
    public static final int resourceId2131362170 = 2131362170;
    public static final int resourceId2131362174 = 2131362174;
    public static final int resourceId2131362175 = 2131362175;
    public static final int resourceId2131362176 = 2131362176;
    public static final int resourceId2131362177 = 2131362177;
    public static final int resourceId2131362178 = 2131362178;
    public static final int resourceId2131362179 = 2131362179;
    public static final int resourceId2131362184 = 2131362184;
    public static final int resourceId2131362190 = 2131362190;
    public static final int resourceId2131362191 = 2131362191;
    public static final int resourceId2131362192 = 2131362192;
    public static final int resourceId2131362193 = 2131362193;
    public static final int resourceId2131362194 = 2131362194;
    public static final int resourceId2131362195 = 2131362195;
    public static final int resourceId2131362196 = 2131362196;
    public static final int resourceId2131362200 = 2131362200;
    public static final int resourceId2131362201 = 2131362201;
    public static final int resourceId2131362202 = 2131362202;
    public static final int resourceId2131362203 = 2131362203;
    public static final int resourceId2131362204 = 2131362204;
    public static final int resourceId2131362205 = 2131362205;
    public static final int resourceId2131362209 = 2131362209;
    public static final int resourceId2131362210 = 2131362210;
    public static final int resourceId2131362213 = 2131362213;
    public static final int resourceId2131362221 = 2131362221;
    public static final int resourceId2131362228 = 2131362228;
    public static final int resourceId2131362231 = 2131362231;
    public static final int resourceId2131362232 = 2131362232;
    public static final int resourceId2131362233 = 2131362233;
    public static final int resourceId2131362234 = 2131362234;
    public static final int resourceId2131362236 = 2131362236;
    public static final int resourceId2131362237 = 2131362237;
    public static final int resourceId2131362238 = 2131362238;
    public static final int resourceId2131362239 = 2131362239;
    public static final int resourceId2131362241 = 2131362241;
    public static final int resourceId2131362245 = 2131362245;
    public static final int resourceId2131362250 = 2131362250;
    public static final int resourceId2131362251 = 2131362251;
    public static final int resourceId2131362255 = 2131362255;
    public static final int resourceId2131362262 = 2131362262;
    public static final int resourceId2131362263 = 2131362263;
    public static final int resourceId2131362266 = 2131362266;
    public static final int resourceId2131362267 = 2131362267;
    public static final int resourceId2131362268 = 2131362268;
    public static final int resourceId2131362269 = 2131362269;
    public static final int resourceId2131362271 = 2131362271;
    public static final int resourceId2131362272 = 2131362272;
    public static final int resourceId2131362283 = 2131362283;
    public static final int resourceId2131362284 = 2131362284;
    public static final int resourceId2131362285 = 2131362285;
    public static final int resourceId2131362286 = 2131362286;
    public static final int resourceId2131362304 = 2131362304;
    public static final int resourceId2131362305 = 2131362305;
    public static final int resourceId2131362306 = 2131362306;
    public static final int resourceId2131362307 = 2131362307;
    public static final int resourceId2131362308 = 2131362308;
    public static final int resourceId2131362309 = 2131362309;
    public static final int resourceId2131362310 = 2131362310;
    public static final int resourceId2131362313 = 2131362313;
    public static final int resourceId2131362325 = 2131362325;
    public static final int resourceId2131362331 = 2131362331;
    public static final int resourceId2131362332 = 2131362332;
    public static final int resourceId2131362334 = 2131362334;
    public static final int resourceId2131362335 = 2131362335;
    public static final int resourceId2131362336 = 2131362336;
    public static final int resourceId2131362340 = 2131362340;
    public static final int resourceId2131362341 = 2131362341;
    public static final int resourceId2131362342 = 2131362342;
    public static final int resourceId2131362343 = 2131362343;
    public static final int resourceId2131362348 = 2131362348;
    public static final int resourceId2131362349 = 2131362349;
    public static final int resourceId2131362350 = 2131362350;
    public static final int resourceId2131362351 = 2131362351;
    public static final int resourceId2131362352 = 2131362352;
    public static final int resourceId2131362356 = 2131362356;
    public static final int resourceId2131362363 = 2131362363;
    public static final int resourceId2131362373 = 2131362373;
    public static final int resourceId2131362374 = 2131362374;
    public static final int resourceId2131362375 = 2131362375;
    public static final int resourceId2131362376 = 2131362376;
    public static final int resourceId2131362377 = 2131362377;
    public static final int resourceId2131362378 = 2131362378;
    public static final int resourceId2131362379 = 2131362379;
    public static final int resourceId2131362380 = 2131362380;
    public static final int resourceId2131362381 = 2131362381;
    public static final int resourceId2131362382 = 2131362382;
    public static final int resourceId2131362383 = 2131362383;
    public static final int resourceId2131362384 = 2131362384;
    public static final int resourceId2131362385 = 2131362385;
    public static final int resourceId2131362386 = 2131362386;
    public static final int resourceId2131362387 = 2131362387;
    public static final int resourceId2131362388 = 2131362388;
    public static final int resourceId2131362389 = 2131362389;
    public static final int resourceId2131362390 = 2131362390;
    public static final int resourceId2131362391 = 2131362391;
    public static final int resourceId2131362392 = 2131362392;
    public static final int resourceId2131362393 = 2131362393;
    public static final int resourceId2131362394 = 2131362394;
    public static final int resourceId2131362395 = 2131362395;
    /**
     * This is one of the larger gaps, from 2131362395 to 2131362419, a step of 24. The run just
     * above it, from 2131362373 to 2131362395, is fully contiguous, so gaps can appear anywhere in
     * the list.
     */
    public static final int resourceId2131362419 = 2131362419;
    public static final int resourceId2131362424 = 2131362424;
    public static final int resourceId2131362425 = 2131362425;
    public static final int resourceId2131362426 = 2131362426;
    public static final int resourceId2131362427 = 2131362427;
    public static final int resourceId2131362428 = 2131362428;
    public static final int resourceId2131362429 = 2131362429;
    public static final int resourceId2131362437 = 2131362437;
    /**
     * The next gap is from 2131362437 to 2131362463, a step of 26, followed by six consecutive
     * values. The spacing follows no pattern that code could rely on.
     */
    public static final int resourceId2131362463 = 2131362463;
    public static final int resourceId2131362464 = 2131362464;
    public static final int resourceId2131362465 = 2131362465;
    public static final int resourceId2131362466 = 2131362466;
    public static final int resourceId2131362467 = 2131362467;
    public static final int resourceId2131362468 = 2131362468;
    public static final int resourceId2131362476 = 2131362476;
    public static final int resourceId2131362479 = 2131362479;
    public static final int resourceId2131362486 = 2131362486;
    public static final int resourceId2131362491 = 2131362491;
    public static final int resourceId2131362492 = 2131362492;
    public static final int resourceId2131362493 = 2131362493;
    public static final int resourceId2131362494 = 2131362494;
    public static final int resourceId2131362495 = 2131362495;
    public static final int resourceId2131362500 = 2131362500;
    public static final int resourceId2131362508 = 2131362508;
    public static final int resourceId2131362510 = 2131362510;
    public static final int resourceId2131362514 = 2131362514;
    public static final int resourceId2131362515 = 2131362515;
    public static final int resourceId2131362516 = 2131362516;
    public static final int resourceId2131362517 = 2131362517;
    public static final int resourceId2131362521 = 2131362521;
    public static final int resourceId2131362523 = 2131362523;
    public static final int resourceId2131362524 = 2131362524;
    public static final int resourceId2131362525 = 2131362525;
    public static final int resourceId2131362527 = 2131362527;
    public static final int resourceId2131362528 = 2131362528;
    public static final int resourceId2131362529 = 2131362529;
    public static final int resourceId2131362530 = 2131362530;
    public static final int resourceId2131362531 = 2131362531;
    public static final int resourceId2131362532 = 2131362532;
    public static final int resourceId2131362533 = 2131362533;
    public static final int resourceId2131362534 = 2131362534;
    public static final int resourceId2131362535 = 2131362535;
    public static final int resourceId2131362536 = 2131362536;
    public static final int resourceId2131362537 = 2131362537;
    public static final int resourceId2131362538 = 2131362538;
    public static final int resourceId2131362539 = 2131362539;
    public static final int resourceId2131362555 = 2131362555;
    public static final int resourceId2131362568 = 2131362568;
    public static final int resourceId2131362570 = 2131362570;
    public static final int resourceId2131362575 = 2131362575;
    public static final int resourceId2131362576 = 2131362576;
    public static final int resourceId2131362577 = 2131362577;
    public static final int resourceId2131362578 = 2131362578;
    public static final int resourceId2131362579 = 2131362579;
    public static final int resourceId2131362587 = 2131362587;
    public static final int resourceId2131362588 = 2131362588;
    public static final int resourceId2131362589 = 2131362589;
    public static final int resourceId2131362591 = 2131362591;
    public static final int resourceId2131362592 = 2131362592;
    public static final int resourceId2131362594 = 2131362594;
    public static final int resourceId2131362595 = 2131362595;
    public static final int resourceId2131362598 = 2131362598;
    public static final int resourceId2131362599 = 2131362599;
    public static final int resourceId2131362601 = 2131362601;
    public static final int resourceId2131362602 = 2131362602;
    public static final int resourceId2131362604 = 2131362604;
    public static final int resourceId2131362606 = 2131362606;
    public static final int resourceId2131362607 = 2131362607;
    public static final int resourceId2131362608 = 2131362608;
    public static final int resourceId2131362609 = 2131362609;
    public static final int resourceId2131362610 = 2131362610;
    public static final int resourceId2131362611 = 2131362611;
    public static final int resourceId2131362612 = 2131362612;
    /**
     * The long run that starts here and ends at 2131362649 has only one hole, at 2131362613, just
     * above this line. Even a nearly dense stretch cannot be treated as a complete range.
     */
    public static final int resourceId2131362614 = 2131362614;
    public static final int resourceId2131362615 = 2131362615;
    public static final int resourceId2131362616 = 2131362616;
    public static final int resourceId2131362617 = 2131362617;
    public static final int resourceId2131362618 = 2131362618;
    public static final int resourceId2131362619 = 2131362619;
    public static final int resourceId2131362620 = 2131362620;
    public static final int resourceId2131362621 = 2131362621;
    public static final int resourceId2131362622 = 2131362622;
    public static final int resourceId2131362623 = 2131362623;
    public static final int resourceId2131362624 = 2131362624;
    public static final int resourceId2131362625 = 2131362625;
    public static final int resourceId2131362626 = 2131362626;
    public static final int resourceId2131362627 = 2131362627;
    public static final int resourceId2131362628 = 2131362628;
    public static final int resourceId2131362629 = 2131362629;
    public static final int resourceId2131362630 = 2131362630;
    public static final int resourceId2131362631 = 2131362631;
    public static final int resourceId2131362632 = 2131362632;
    public static final int resourceId2131362633 = 2131362633;
    public static final int resourceId2131362634 = 2131362634;
    public static final int resourceId2131362635 = 2131362635;
    public static final int resourceId2131362636 = 2131362636;
    public static final int resourceId2131362637 = 2131362637;
    public static final int resourceId2131362638 = 2131362638;
    public static final int resourceId2131362639 = 2131362639;
    public static final int resourceId2131362640 = 2131362640;
    public static final int resourceId2131362641 = 2131362641;
    public static final int resourceId2131362642 = 2131362642;
    public static final int resourceId2131362643 = 2131362643;
    public static final int resourceId2131362644 = 2131362644;
    public static final int resourceId2131362645 = 2131362645;
    public static final int resourceId2131362646 = 2131362646;
    public static final int resourceId2131362647 = 2131362647;
    public static final int resourceId2131362648 = 2131362648;
    public static final int resourceId2131362649 = 2131362649;
    public static final int resourceId2131362651 = 2131362651;
    public static final int resourceId2131362652 = 2131362652;
    public static final int resourceId2131362653 = 2131362653;
    public static final int resourceId2131362654 = 2131362654;
    public static final int resourceId2131362658 = 2131362658;
    public static final int resourceId2131362660 = 2131362660;
    public static final int resourceId2131362661 = 2131362661;
    public static final int resourceId2131362674 = 2131362674;
    public static final int resourceId2131362679 = 2131362679;
    public static final int resourceId2131362682 = 2131362682;
    public static final int resourceId2131362694 = 2131362694;
    public static final int resourceId2131362708 = 2131362708;
    public static final int resourceId2131362710 = 2131362710;
    public static final int resourceId2131362711 = 2131362711;
    public static final int resourceId2131362712 = 2131362712;
    public static final int resourceId2131362713 = 2131362713;
    public static final int resourceId2131362714 = 2131362714;
    public static final int resourceId2131362715 = 2131362715;
    public static final int resourceId2131362716 = 2131362716;
    public static final int resourceId2131362717 = 2131362717;
    public static final int resourceId2131362718 = 2131362718;
    public static final int resourceId2131362719 = 2131362719;
    public static final int resourceId2131362720 = 2131362720;
    public static final int resourceId2131362721 = 2131362721;
    public static final int resourceId2131362722 = 2131362722;
    public static final int resourceId2131362723 = 2131362723;
    public static final int resourceId2131362724 = 2131362724;
    public static final int resourceId2131362726 = 2131362726;
    public static final int resourceId2131362730 = 2131362730;
    public static final int resourceId2131362731 = 2131362731;
    public static final int resourceId2131362732 = 2131362732;
    public static final int resourceId2131362736 = 2131362736;
    public static final int resourceId2131362737 = 2131362737;
    public static final int resourceId2131362739 = 2131362739;
    public static final int resourceId2131362741 = 2131362741;
    public static final int resourceId2131362742 = 2131362742;
    public static final int resourceId2131362743 = 2131362743;
    public static final int resourceId2131362744 = 2131362744;
    public static final int resourceId2131362745 = 2131362745;
    public static final int resourceId2131362746 = 2131362746;
    public static final int resourceId2131362748 = 2131362748;
    public static final int resourceId2131362749 = 2131362749;
    public static final int resourceId2131362750 = 2131362750;
    public static final int resourceId2131362751 = 2131362751;
    public static final int resourceId2131362752 = 2131362752;
    public static final int resourceId2131362753 = 2131362753;
    public static final int resourceId2131362754 = 2131362754;
    public static final int resourceId2131362755 = 2131362755;
    public static final int resourceId2131362756 = 2131362756;
    public static final int resourceId2131362757 = 2131362757;
    public static final int resourceId2131362758 = 2131362758;
    public static final int resourceId2131362760 = 2131362760;
    public static final int resourceId2131362761 = 2131362761;
    public static final int resourceId2131362766 = 2131362766;
    public static final int resourceId2131362767 = 2131362767;
    public static final int resourceId2131362782 = 2131362782;
    public static final int resourceId2131362783 = 2131362783;
    public static final int resourceId2131362786 = 2131362786;
    public static final int resourceId2131362788 = 2131362788;
    public static final int resourceId2131362791 = 2131362791;
    public static final int resourceId2131362792 = 2131362792;
    public static final int resourceId2131362793 = 2131362793;
    public static final int resourceId2131362796 = 2131362796;
    public static final int resourceId2131362800 = 2131362800;
    public static final int resourceId2131362801 = 2131362801;
    public static final int resourceId2131362802 = 2131362802;
    public static final int resourceId2131362803 = 2131362803;
    public static final int resourceId2131362804 = 2131362804;
    public static final int resourceId2131362805 = 2131362805;
    public static final int resourceId2131362806 = 2131362806;
    public static final int resourceId2131362807 = 2131362807;
    public static final int resourceId2131362811 = 2131362811;
    /**
     * From 2131362811 to 2131362830 is a step of 19. After that the entries thin out until the
     * dense run that begins at 2131362914.
     */
    public static final int resourceId2131362830 = 2131362830;
    public static final int resourceId2131362831 = 2131362831;
    public static final int resourceId2131362853 = 2131362853;
    public static final int resourceId2131362859 = 2131362859;
    public static final int resourceId2131362871 = 2131362871;
    public static final int resourceId2131362882 = 2131362882;
    public static final int resourceId2131362886 = 2131362886;
    public static final int resourceId2131362890 = 2131362890;
    public static final int resourceId2131362892 = 2131362892;
    public static final int resourceId2131362906 = 2131362906;
    public static final int resourceId2131362910 = 2131362910;
    public static final int resourceId2131362912 = 2131362912;
    public static final int resourceId2131362914 = 2131362914;
    public static final int resourceId2131362915 = 2131362915;
    public static final int resourceId2131362916 = 2131362916;
    public static final int resourceId2131362918 = 2131362918;
    public static final int resourceId2131362919 = 2131362919;
    public static final int resourceId2131362920 = 2131362920;
    public static final int resourceId2131362921 = 2131362921;
    public static final int resourceId2131362922 = 2131362922;
    public static final int resourceId2131362923 = 2131362923;
    public static final int resourceId2131362924 = 2131362924;
    public static final int resourceId2131362925 = 2131362925;
    public static final int resourceId2131362926 = 2131362926;
    public static final int resourceId2131362927 = 2131362927;
    public static final int resourceId2131362928 = 2131362928;
    public static final int resourceId2131362929 = 2131362929;
    public static final int resourceId2131362930 = 2131362930;
    public static final int resourceId2131362931 = 2131362931;
    public static final int resourceId2131362932 = 2131362932;
    public static final int resourceId2131362933 = 2131362933;
    public static final int resourceId2131362934 = 2131362934;
    public static final int resourceId2131362935 = 2131362935;
    public static final int resourceId2131362936 = 2131362936;
    public static final int resourceId2131362938 = 2131362938;
    public static final int resourceId2131362948 = 2131362948;
    public static final int resourceId2131362951 = 2131362951;
    public static final int resourceId2131362954 = 2131362954;
    public static final int resourceId2131362961 = 2131362961;
    public static final int resourceId2131362963 = 2131362963;
    public static final int resourceId2131362964 = 2131362964;
    /**
     * This is the largest value, 2131362965. The whole list spans 2131362965 − 2131361796 = 1169,
     * yet it holds only 465 constants, one for each line from the first declaration to this one.
     * The value stays below Integer.MAX_VALUE (2147483647) by 16120682, so it fits in an int
     * without overflow. Adding 1169 to it, or to any value here, also stays in range.
     */
    public static final int resourceId2131362965 = 2131362965;
}
