#!/usr/bin/perl
# What Jetifier does for an app on AndroidX: class files of an old support-library AAR (here
# com.melnykov:floatingactionbutton, built against android.support.v7 RecyclerView) are rewritten to
# name the AndroidX classes. Only the constant pool's UTF-8 entries change; the rest is copied.
# Usage: jetify.pl <class files...> (rewritten in place)
use strict; use warnings;
my %map = ('android/support/v7/widget/RecyclerView' => 'androidx/recyclerview/widget/RecyclerView',
           'android/support/annotation/' => 'androidx/annotation/');
my $re = join '|', map { quotemeta } sort { length $b <=> length $a } keys %map;
my %size = (3 => 4, 4 => 4, 5 => 8, 6 => 8, 7 => 2, 8 => 2, 9 => 4, 10 => 4, 11 => 4, 12 => 4,
            15 => 3, 16 => 2, 17 => 4, 18 => 4, 19 => 2, 20 => 2);
for my $file (@ARGV) {
  open my $in, '<:raw', $file or die "$file: $!"; local $/; my $b = <$in>; close $in;
  die "$file: not a class file\n" unless substr($b, 0, 4) eq "\xCA\xFE\xBA\xBE";
  my $count = unpack 'n', substr($b, 8, 2);
  my ($pos, $out, $changed) = (10, substr($b, 0, 10), 0);
  for (my $i = 1; $i < $count; $i++) {
    my $tag = ord substr($b, $pos, 1);
    if ($tag == 1) {
      my $len = unpack 'n', substr($b, $pos + 1, 2);
      my $s = substr($b, $pos + 3, $len);
      $changed += ($s =~ s/($re)/$map{$1}/g);
      $out .= "\x01" . pack('n', length $s) . $s; $pos += 3 + $len;
    } else {
      my $n = $size{$tag} // die "$file: constant tag $tag\n";
      $out .= substr($b, $pos, 1 + $n); $pos += 1 + $n; $i++ if $tag == 5 || $tag == 6;
    }
  }
  next unless $changed;
  open my $o, '>:raw', $file or die "$file: $!"; print $o $out . substr($b, $pos); close $o;
}
