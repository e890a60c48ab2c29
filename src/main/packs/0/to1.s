# 0.pak /to1.s: label of the portal (kind 16); opens stage 2 once gs>=2
;gs<2
?传送阵还没有开启,40
>
<
0/1.pak
1/11.s
