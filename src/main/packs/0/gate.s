# 0.pak /gate.s: map trigger on the gap in the stone wall (row 12)
;gs=1
C石碑上刻着：除妖者由此南行。传送阵开启了。,true
:gs=2
?传送阵已经开启,60
<
