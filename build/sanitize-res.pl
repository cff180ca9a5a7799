# Rewrites AndroidX/Material resource XML so that aapt1 with the API-29 framework accepts it:
# inlines <macro>, <id> -> <item type="id">, percent dimens -> fractions, android: attrs newer than the framework
# become zzandroid_X in styleables (renamed back in R.java) and are dropped elsewhere, @id/ -> @+id/ in layouts.
use strict; use warnings; my $attrs = shift @ARGV; open my $fh,'<',$attrs or die; my %known; while(<$fh>){chomp;$known{$_}=1} close $fh;
my @files=@ARGV; sub slurp{local $/; open my $f,'<',$_[0] or die; my $s=<$f>; close $f; $s}
my %macro; for my $f (grep {m{/values[^/]*/[^/]+\.xml$}} @files){ my $s=slurp($f); while($s=~m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs){$macro{$1}=$2} }
my $FORMAT='reference|string|integer|boolean|color|float|dimension|fraction';
for my $f (@files) { my $s=slurp($f); my $o=$s;
  $s=~s{\s*<macro\s+name="[^"]+"\s*>.*?</macro>}{}gs;
  for(1..5){ last unless $s=~s{\@macro/(\w+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge }
  $s=~s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  $s=~s{<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
  $s=~s{(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)}{ my($op,$b,$cl)=($1,$2,$3); my %seen;
    $b=~s{\s*<attr\b([^>]*?)\bname="([^"]+)"([^>]*?)(/?)>}{ my($all,$n,$sc)=($&,$2,$4);
      if($seen{$n}++ && $sc eq '/'){''}
      elsif($n=~/^android:(\w+)$/ && !$known{$1}){ my $d=$1; $sc eq '/' ? "\n<attr name=\"zzandroid_$d\" format=\"$FORMAT\"/>" : "\n<attr name=\"zzandroid_$d\">" }
      elsif($n=~/^android:/){ (my $a=$all)=~s/\s+format="[^"]*"//; $a } else {$all} }ge; "$op$b$cl" }gse;
  $s=~s{\s*<item\s+name="android:(\w+)"[^>]*(?<!/)>.*?</item>}{$known{$1} ? $& : ''}gse;
  $s=~s{\s*<item\s+name="android:(\w+)"[^>]*/>}{$known{$1} ? $& : ''}ge;
  $s=~s{\s+android:(\w+)="[^"]*"}{$known{$1} ? $& : ''}ge;
  $s=~s{"\@id/}{"\@+id/}g if $f=~m{/layout[^/]*/};
  if($s ne $o){ open my $w,'>',$f or die; print $w $s; close $w } }
